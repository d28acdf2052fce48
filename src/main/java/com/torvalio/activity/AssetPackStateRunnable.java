package com.torvalio.activity;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;
import android.view.View;
import android.widget.Toast;

import app.puzzle.state.ImageDetails;

import com.google.android.play.core.assetpacks.AssetPackState;
import com.google.android.play.core.assetpacks.model.AssetPackStatus;
import com.google.android.play.core.tasks.OnSuccessListener;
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
                case AssetPackStatus.PENDING:
                    Log.i("Puzzle", "Pending");
                    // downloading stays true until COMPLETED, FAILED or CANCELED sets it to false.
                    findPackage.scale = 0.0f;
                    findPackage.downloading = true;
                    removeView = false;
                    break;
                case AssetPackStatus.DOWNLOADING:
                    // scale holds a percentage here, e.g. 25 of 200 gives 12.5. A zero total yields NaN
                    // or Infinity rather than an exception.
                    findPackage.scale = (float) (state.bytesDownloaded() * 100.0d / state.totalBytesToDownload());
                    findPackage.downloading = true;
                    Log.i("Puzzle", "PercentDone=" + String.format("%.2f", findPackage.scale));
                    removeView = false;
                    break;
                case AssetPackStatus.TRANSFERRING:
                    Log.i("Puzzle", "AssetPackStatus.TRANSFERRING");
                    removeView = false;
                    break;
                case AssetPackStatus.COMPLETED:
                    // Once complete, scale is reused for the size returned by toMegabytes instead
                    // of a percentage.
                    findPackage.scale = PackageManagementActivity.toMegabytes(state.totalBytesToDownload());
                    findPackage.downloaded = true;
                    findPackage.downloading = false;
                    Toast.makeText(holder.activity, holder.activity.getString(R.string.download_complete), Toast.LENGTH_SHORT).show();
                    // The completion flag is stored as "Package<name>Downloaded" in the same
                    // preferences file ImageUnlockHelper uses. commit writes synchronously.
                    String downloadedKey = "Package" + findPackage.packageName + "Downloaded";
                    SharedPreferences.Editor editor = holder.activity.getApplicationContext().getSharedPreferences((String) null, Context.MODE_PRIVATE).edit();
                    editor.putString(downloadedKey, "Downloaded");
                    editor.commit();
                    holder.activity.downloadingPackages.remove(findPackage);
                    break;
                case AssetPackStatus.FAILED:
                    Log.e("Puzzle", String.valueOf(state.errorCode()));
                    findPackage.scale = PackageManagementActivity.toMegabytes(state.totalBytesToDownload());
                    findPackage.downloading = false;
                    // Removing the row mapping here means the refresh below finds no view.
                    // removeView stays false because the mapping is already gone.
                    holder.activity.downloadViews.remove(findPackage.packageName);
                    Toast.makeText(holder.activity, holder.activity.getString(R.string.DownloadingError), Toast.LENGTH_SHORT).show();
                    removeView = false;
                    break;
                case AssetPackStatus.CANCELED:
                    Log.e("Puzzle", "Request canceled");
                    findPackage.scale = PackageManagementActivity.toMegabytes(state.totalBytesToDownload());
                    findPackage.downloading = false;
                    holder.activity.downloadViews.remove(findPackage.packageName);
                    removeView = false;
                    break;
                case AssetPackStatus.WAITING_FOR_WIFI:
                    // isLoading ensures the confirmation request is sent once, even if WAITING_FOR_WIFI
                    // arrives repeatedly.
                    if (!holder.activity.isLoading) {
                        holder.activity.assetPackManager.showCellularDataConfirmation(holder.activity).addOnSuccessListener(new OnSuccessListener<Integer>() {
                            @Override
                            public void onSuccess(Integer result) {
                                if (result == Activity.RESULT_OK) {
                                    Log.d("Puzzle", "Confirmation dialog has been accepted.");
                                } else if (result == Activity.RESULT_CANCELED) {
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
                case AssetPackStatus.NOT_INSTALLED:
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
