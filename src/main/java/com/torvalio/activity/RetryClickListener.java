package com.torvalio.activity;

import android.content.DialogInterface;

import java.util.Collections;

class RetryClickListener implements DialogInterface.OnClickListener {
    final PackageManagementActivity activity;
    final String packName;

    public void onClick(DialogInterface dialogInterface, int i) {
        // An empty name retries every entry in packageNames with the shared packageStatesListener.
        // Any other name retries just that pack with a new AssetPackTaskListener.
        if (!packName.equals("")) {
            PackageManagementActivity activity2 = activity;
            String str = packName;
            activity2.assetPackManager.getPackStates(Collections.singletonList(str)).addOnCompleteListener(new AssetPackTaskListener(activity2, str));
            return;
        }
        PackageManagementActivity packageManagementActivity = activity;
        packageManagementActivity.assetPackManager.getPackStates(packageManagementActivity.packageNames).addOnCompleteListener(activity.packageStatesListener);
    }

    RetryClickListener(PackageManagementActivity packageManagementActivity, String str) {
        activity = packageManagementActivity;
        packName = str;
    }
}
