/* Stand-in for Play asset delivery, which can't be had here: a small working replacement (see
 * LocalAssetPackManager). */
package com.google.android.play.core.assetpacks;

/**
 * This stub carries only the name, status, error code and byte counts, while Play's class also
 * reports a transfer progress percentage.
 */
public class AssetPackState {
    private final String name;
    private final int status;
    private final int errorCode;
    private final long bytesDownloaded;
    private final long totalBytesToDownload;

    AssetPackState(String name, int status, int errorCode, long bytesDownloaded, long totalBytesToDownload) {
        this.name = name;
        this.status = status;
        this.errorCode = errorCode;
        this.bytesDownloaded = bytesDownloaded;
        this.totalBytesToDownload = totalBytesToDownload;
    }

    public String name() {
        return name;
    }

    public int status() {
        return status;
    }

    public int errorCode() {
        return errorCode;
    }

    public long bytesDownloaded() {
        return bytesDownloaded;
    }

    public long totalBytesToDownload() {
        return totalBytesToDownload;
    }
}
