/* Stand-in for Play asset delivery, which can't be had here: a small working replacement (see
 * LocalAssetPackManager). */
package com.google.android.play.core.assetpacks;

import android.content.Context;

public class AssetPackManagerFactory {
    public static AssetPackManager getInstance(Context context) {
        return new LocalAssetPackManager(context.getApplicationContext());
    }
}
