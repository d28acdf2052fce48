/*
 * Forwards each asset pack state update onto the activity's UI thread, wrapping it with this
 * listener in an AssetPackStateRunnable.
 */
package com.torvalio.activity;

import com.google.android.play.core.assetpacks.AssetPackState;
import com.google.android.play.core.assetpacks.AssetPackStateUpdateListener;

class PackageStateListener implements AssetPackStateUpdateListener {

	final PackageManagementActivity activity;

	PackageStateListener(PackageManagementActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onStateUpdate(AssetPackState assetPackState) {

		activity.runOnUiThread(new AssetPackStateRunnable(this, assetPackState));
	}
}
