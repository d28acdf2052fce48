/*
 * Applies one asset pack state update to the matching ImageDetails entry held by the
 * PackageStateListener's PackageManagementActivity. It looks the pack up in packages and then in
 * downloadingPackages, and ignores a state whose name matches neither. It then switches on the
 * status to set scale, downloading and downloaded, show toasts, store completion in the
 * default-named SharedPreferences and prune downloadViews. Afterwards it rebinds any progress view
 * still registered for the pack through packageAdapter, so the row shows the new fields. Only
 * COMPLETED then drops that view from downloadViews.
 */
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
 * Holds the listener and the state captured at construction; run reads both and keeps no other
 * state.
 */
class AssetPackStateRunnable implements Runnable {
    final PackageStateListener holder;
    final AssetPackState state;

    public void run() {
        // A pack in packages wins; downloadingPackages is searched only when packages has no
        // match.
        ImageDetails pack = holder.activity.findPackage(state.name(), holder.activity.packages);
        if (pack == null) {
            pack = holder.activity.findPackage(state.name(), holder.activity.downloadingPackages);
        }
        if (pack != null) {
            // Only a completed download drops its progress view
            boolean removeView = true;
            switch (state.status()) {
                case AssetPackStatus.PENDING:
                    Log.i("Puzzle", "Pending");
                    // downloading stays true until COMPLETED, FAILED or CANCELED sets it to false.
                    pack.scale = 0.0f;
                    pack.downloading = true;
                    removeView = false;
                    break;
                case AssetPackStatus.DOWNLOADING:
                    // scale holds a percentage here, e.g. 25 of 200 gives 12.5. A zero total yields NaN
                    // or Infinity rather than an exception.
                    pack.scale = (float) (state.bytesDownloaded() * 100.0d / state.totalBytesToDownload());
                    pack.downloading = true;
                    Log.i("Puzzle", "PercentDone=" + String.format("%.2f", pack.scale));
                    removeView = false;
                    break;
                case AssetPackStatus.TRANSFERRING:
                    Log.i("Puzzle", "AssetPackStatus.TRANSFERRING");
                    removeView = false;
                    break;
                case AssetPackStatus.COMPLETED:
                    // From here on scale holds a size in megabytes, computed by toMegabytes from
                    // totalBytesToDownload, rather than the percentage set while downloading.
                    pack.scale = PackageManagementActivity.toMegabytes(state.totalBytesToDownload());
                    pack.downloaded = true;
                    pack.downloading = false;
                    Toast.makeText(holder.activity, holder.activity.getString(R.string.download_complete), Toast.LENGTH_SHORT).show();
                    // The flag is stored under "Package" + packageName + "Downloaded" with the
                    // string value "Downloaded", and commit writes it before the method goes on.
                    String downloadedKey = "Package" + pack.packageName + "Downloaded";
                    SharedPreferences.Editor editor = holder.activity.getApplicationContext().getSharedPreferences((String) null, Context.MODE_PRIVATE).edit();
                    editor.putString(downloadedKey, "Downloaded");
                    editor.commit();
                    holder.activity.downloadingPackages.remove(pack);
                    break;
                case AssetPackStatus.FAILED:
                    Log.e("Puzzle", String.valueOf(state.errorCode()));
                    pack.scale = PackageManagementActivity.toMegabytes(state.totalBytesToDownload());
                    pack.downloading = false;
                    // The view is removed before the rebind step, so the later downloadViews
                    // lookup finds nothing and the row is not rebound in this run.
                    holder.activity.downloadViews.remove(pack.packageName);
                    Toast.makeText(holder.activity, holder.activity.getString(R.string.DownloadingError), Toast.LENGTH_SHORT).show();
                    removeView = false;
                    break;
                case AssetPackStatus.CANCELED:
                    Log.e("Puzzle", "Request canceled");
                    pack.scale = PackageManagementActivity.toMegabytes(state.totalBytesToDownload());
                    pack.downloading = false;
                    holder.activity.downloadViews.remove(pack.packageName);
                    removeView = false;
                    break;
                case AssetPackStatus.WAITING_FOR_WIFI:
                    // isLoading ensures the confirmation request is sent once, even if WAITING_FOR_WIFI
                    // arrives repeatedly.
                    if (!holder.activity.isLoading) {
                        // RESULT_OK only logs; RESULT_CANCELED resets the pack as a cancel would.
                        // isLoading is set right after the listener is registered, not when the
                        // dialog answers.
                        holder.activity.assetPackManager.showCellularDataConfirmation(holder.activity).addOnSuccessListener(new OnSuccessListener<Integer>() {
                            @Override
                            public void onSuccess(Integer result) {
                                if (result == Activity.RESULT_OK) {
                                    Log.d("Puzzle", "Confirmation dialog has been accepted.");
                                } else if (result == Activity.RESULT_CANCELED) {
                                    Log.d("Puzzle", "Confirmation dialog has been denied by the user.");
                                    // The listener looks the pack up again by name and checks only
                                    // downloadingPackages, not packages.
                                    ImageDetails pack = holder.activity.findPackage(state.name(), holder.activity.downloadingPackages);
                                    if (pack != null) {
                                        pack.scale = PackageManagementActivity.toMegabytes(state.totalBytesToDownload());
                                        pack.downloading = false;
                                        holder.activity.downloadViews.remove(pack.packageName);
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
                default:
                    removeView = false;
                    break;
            }
            // pack.position tells the adapter which row the reused view belongs to.
            View view = holder.activity.downloadViews.get(pack.packageName);
            if (view != null) {
                holder.activity.packageAdapter.bindView(pack.position, view);
            }
            // The view is removed only after the rebind, so a completed row is drawn in its final
            // state before it stops being tracked.
            if (removeView) {
                holder.activity.downloadViews.remove(pack.packageName);
            }
        }
    }

    AssetPackStateRunnable(PackageStateListener packageStateListener, AssetPackState assetPackState) {
        holder = packageStateListener;
        state = assetPackState;
    }
}
