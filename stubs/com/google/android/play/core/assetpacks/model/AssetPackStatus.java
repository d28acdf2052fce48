/* Stand-in for Play asset delivery's pack status codes, which can't be had here; the small working
 * replacement in LocalAssetPackManager reports them. */
package com.google.android.play.core.assetpacks.model;

public final class AssetPackStatus {
    public static final int PENDING = 1, DOWNLOADING = 2, TRANSFERRING = 3, COMPLETED = 4, FAILED = 5, CANCELED = 6, WAITING_FOR_WIFI = 7, NOT_INSTALLED = 8;

    private AssetPackStatus() {
    }
}
