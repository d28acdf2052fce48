/* Stand-in for Play asset delivery, which can't be had here: a small working replacement (see
 * LocalAssetPackManager). */
package com.google.android.play.core.assetpacks;

import android.content.Context;

public class AssetPackManagerFactory {
    private static LocalAssetPackManager shared;

    public static AssetPackManager getInstance(Context context) {
        // A package context made by createPackageContext may have no application context; any of
        // the app's contexts sees the same packs in app storage.
        Context app = context.getApplicationContext();
        if (app == null)
            return new LocalAssetPackManager(context);
        // The app's screens share one manager, as they share the Play service, so each hears
        // every fetch.
        if (shared == null || shared.context != app)
            shared = new LocalAssetPackManager(app);
        return shared;
    }
}
