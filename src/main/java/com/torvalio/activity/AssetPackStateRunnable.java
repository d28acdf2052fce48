package com.torvalio.activity;

import android.content.SharedPreferences;
import android.util.Log;
import android.view.View;
import android.widget.Toast;

import app.puzzle.state.ImageDetails;

import com.google.android.play.core.assetpacks.AssetPackState;
import com.mourrtec.housegardens.R;

/**
 * Applies one pack state to its ImageDetails and refreshes that pack's download row. The lookup
 * tries packages, then downloadingPackages; unknown names are ignored.
 */
class AssetPackStateRunnable implements Runnable {
    final PackageStateListener holder;
    final AssetPackState state;

    public void run() {
        ImageDetails findPackage = holder.activity.findPackage(state.name(), holder.activity.packages);
        if (findPackage == null) {
            findPackage = holder.activity.findPackage(state.name(), holder.activity.downloadingPackages);
        }
        if (findPackage != null) {
            // Only a completed download drops its progress view
            boolean removeView = true;
            switch (state.status()) {
                case 1:
                    Log.i("Puzzle", "Pending");
                    // downloading stays true until cases 4 to 6 set it back to false.
                    findPackage.scale = 0.0f;
                    findPackage.downloading = true;
                    removeView = false;
                    break;
                case 2:
                    // scale holds a percentage here, e.g. 25 of 200 gives 12.5. A zero total yields NaN
                    // or Infinity rather than an exception.
                    findPackage.scale = (float) ((((double) state.bytesDownloaded()) * 100.0d) / ((double) state.totalBytesToDownload()));
                    findPackage.downloading = true;
                    Log.i("Puzzle", "PercentDone=" + String.format("%.2f", new Object[]{Float.valueOf(findPackage.scale)}));
                    removeView = false;
                    break;
                case 3:
                    Log.i("Puzzle", "AssetPackStatus.TRANSFERRING");
                    removeView = false;
                    break;
                case 4:
                    // Once complete, scale is reused for the size returned by toMegabytes instead
                    // of a percentage.
                    findPackage.scale = PackageManagementActivity.toMegabytes(state.totalBytesToDownload());
                    findPackage.downloaded = true;
                    findPackage.downloading = false;
                    Toast.makeText(holder.activity, holder.activity.getString(R.string.download_complete), 0).show();
                    // The completion flag is stored as "Package<name>Downloaded" in the same
                    // preferences file ImageUnlockHelper uses. commit writes synchronously.
                    String downloadedKey = "Package" + findPackage.packageName + "Downloaded";
                    SharedPreferences.Editor editor = holder.activity.getApplicationContext().getSharedPreferences((String) null, 0).edit();
                    editor.putString(downloadedKey, "Downloaded");
                    editor.commit();
                    holder.activity.downloadingPackages.remove(findPackage);
                    break;
                case 5:
                    Log.e("Puzzle", String.valueOf(state.errorCode()));
                    findPackage.scale = PackageManagementActivity.toMegabytes(state.totalBytesToDownload());
                    findPackage.downloading = false;
                    // Removing the row mapping here means the refresh below finds no view.
                    // removeView stays false because the mapping is already gone.
                    holder.activity.downloadViews.remove(findPackage.packageName);
                    Toast.makeText(holder.activity, holder.activity.getString(R.string.DownloadingError), 0).show();
                    removeView = false;
                    break;
                case 6:
                    Log.e("Puzzle", "Request canceled");
                    findPackage.scale = PackageManagementActivity.toMegabytes(state.totalBytesToDownload());
                    findPackage.downloading = false;
                    holder.activity.downloadViews.remove(findPackage.packageName);
                    removeView = false;
                    break;
                case 7:
                    // isLoading ensures the confirmation request is sent once, even if status 7
                    // arrives repeatedly.
                    if (!holder.activity.isLoading) {
                        PackageManagementActivity packageManagementActivity = holder.activity;
                        packageManagementActivity.assetPackManager.showCellularDataConfirmation(packageManagementActivity).addOnSuccessListener(new com.google.android.play.core.tasks.OnSuccessListener() {
                            @Override
                            public void onSuccess(Object result) {
                                Integer num = (Integer) result;
                                // -1 and 0 are Activity.RESULT_OK and RESULT_CANCELED.
                                if (num.intValue() == -1) {
                                    Log.d("Puzzle", "Confirmation dialog has been accepted.");
                                } else if (num.intValue() == 0) {
                                    Log.d("Puzzle", "Confirmation dialog has been denied by the user.");
                                    // The pack is looked up again at callback time, and only in
                                    // downloadingPackages. A pack that has already left that list
                                    // is not reverted.
                                    ImageDetails findPackage = holder.activity.findPackage(state.name(), holder.activity.downloadingPackages);
                                    if (findPackage != null) {
                                        findPackage.scale = PackageManagementActivity.toMegabytes(state.totalBytesToDownload());
                                        findPackage.downloading = false;
                                        holder.activity.downloadViews.remove(findPackage.packageName);
                                    }
                                }
                            }
                        });
                        holder.activity.isLoading = true;
                    }
                    removeView = false;
                    break;
                case 8:
                    Log.d("Puzzle", "AssetPackStatus.NOT_INSTALLED");
                    removeView = false;
                    break;
                // Unrecognised statuses only refresh the row.
                default:
                    removeView = false;
                    break;
            }
            // The refresh runs before removal, so a completed pack gets one last update with its
            // final values.
            View view = holder.activity.downloadViews.get(findPackage.packageName);
            if (view != null) {
                holder.activity.packageAdapter.bindView(findPackage.position, view);
            }
            if (removeView) {
                holder.activity.downloadViews.remove(findPackage.packageName);
            }
        }
    }

    AssetPackStateRunnable(PackageStateListener packageStateListener, AssetPackState assetPackState) {
        holder = packageStateListener;
        state = assetPackState;
    }
}
