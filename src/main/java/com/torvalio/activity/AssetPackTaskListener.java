/*
 * Reacts to the getPackStates task started for one pack name. On success it asks assetPackManager
 * to fetch that single pack and logs the pack's total download size. A RuntimeExecutionException
 * from the result becomes a long toast and a log entry. On failure it shows a non-cancelable alert
 * whose Retry button passes the same activity and name to RetryClickListener, which starts a new
 * state request with a new listener of this type, so failures can keep offering retries.
 */
package com.torvalio.activity;

import android.app.AlertDialog;
import android.util.Log;
import android.widget.Toast;

import com.google.android.play.core.assetpacks.AssetPackState;
import com.google.android.play.core.assetpacks.AssetPackStates;
import com.google.android.play.core.tasks.OnCompleteListener;
import com.google.android.play.core.tasks.RuntimeExecutionException;
import com.google.android.play.core.tasks.Task;
import com.mourrtec.housegardens.R;

import java.util.ArrayList;

/**
 * Handles the state request for a single pack. Success passes that pack name to fetch; failure offers
 * a retry dialog.
 */
class AssetPackTaskListener implements OnCompleteListener<AssetPackStates> {
    final PackageManagementActivity activity;
    final String packName;

    @Override
    public void onComplete(Task<AssetPackStates> task) {
        if (task.isSuccessful()) {
            try {
                AssetPackState packState = task.getResult().packStates().get(packName);
                ArrayList<String> packNames = new ArrayList<>();
                packNames.add(packName);
                // fetch takes a list, so the single name is wrapped in a one-element ArrayList,
                // and the fetch is issued before the size is logged.
                activity.assetPackManager.fetch(packNames);
                Log.d("AssetDelivery", "AssetDelivery" + packState.totalBytesToDownload());
            } catch (RuntimeExecutionException e) {
                // The localized message is preferred; when both messages are null no toast is
                // shown and only the log line is written.
                if (e.getLocalizedMessage() != null) {
                    Toast.makeText(activity, e.getLocalizedMessage(), Toast.LENGTH_LONG).show();
                } else if (e.getMessage() != null) {
                    Toast.makeText(activity, e.getMessage(), Toast.LENGTH_LONG).show();
                }
                Log.d("AssetDelivery", e.getMessage());
            }
        } else {
            // Cancel has a null listener, so it only closes the dialog and no further request is
            // made.
            new AlertDialog.Builder(activity).setCancelable(false).setTitle(activity.getString(android.R.string.dialog_alert_title)).setMessage(activity.getString(R.string.retrieving_package_info_problem_message)).setIcon(android.R.drawable.ic_dialog_alert).setPositiveButton(R.string.retry, new RetryClickListener(activity, packName)).setNegativeButton(R.string.cancel, null).show();
        }
    }

    AssetPackTaskListener(PackageManagementActivity packageManagementActivity, String str) {
        activity = packageManagementActivity;
        packName = str;
    }
}
