package com.talvirio.sdk.ads.cache;

/**
 * Result of one Downloader.download call.
 */
public interface DownloadCallback {

    /**
     * @param savedPath   path of the saved file, or "-1" when the download failed
     * @param downloadUrl the downloaded URL
     */
    void onDownloadResult(String savedPath, String downloadUrl);
}
