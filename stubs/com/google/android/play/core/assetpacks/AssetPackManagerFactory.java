/* Stand-in for Play asset delivery, which can't be had here: a small working replacement (see
 * LocalAssetPackManager). */
package com.google.android.play.core.assetpacks;

import android.content.Context;

public class AssetPackManagerFactory {
    public static AssetPackManager getInstance(Context context) {
        // A package context made by createPackageContext may have no application context; any of
        // the app's contexts sees the same packs in app storage.
        Context app = context.getApplicationContext();
        return new LocalAssetPackManager(app != null ? app : context);
    }
}
