package com.ixnonex.tvpay.common.download.ext;

import com.ixnonex.tvpay.common.download.DownloadConfiguration;

/**
 * Download item listener.
 * 
 */
public interface DownloadItemListener {

    /**
     * Download fail.
     * @param app the app of the failed one
     * @param reason the failed reason
     */
    void onFailToStart(DownloadAppItem app, DownloadConfiguration.LocalFailReason reason);

    /**
     * Download processing.
     * @param apk the app of the downloading one
     */
    void onDownloadProcessing(DownloadAppItem apk);
}
