/*
 * Repeats a pack state request when the dialog button is pressed. A non-empty packName re-requests
 * that one pack with a new AssetPackTaskListener. An empty one re-requests all packageNames and
 * hands the result to the activity's packageStatesListener.
 */
package com.torvalio.activity;

import android.content.DialogInterface;

import java.util.Collections;

class RetryClickListener implements DialogInterface.OnClickListener {
    final PackageManagementActivity activity;
    final String packName;

    public void onClick(DialogInterface dialogInterface, int i) {
        if (!packName.equals("")) {
            activity.assetPackManager.getPackStates(Collections.singletonList(packName)).addOnCompleteListener(new AssetPackTaskListener(activity, packName));
            return;
        }
        activity.assetPackManager.getPackStates(activity.packageNames).addOnCompleteListener(activity.packageStatesListener);
    }

    RetryClickListener(PackageManagementActivity packageManagementActivity, String str) {
        activity = packageManagementActivity;
        packName = str;
    }
}
