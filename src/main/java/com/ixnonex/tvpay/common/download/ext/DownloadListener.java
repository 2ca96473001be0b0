package com.ixnonex.tvpay.common.download.ext;

import java.util.List;

/**
 * Download change listener
 * 
 */
public interface DownloadListener {

    /**
     * Download list updated.
     * @param apks the download items
     */
    void onDownloadProcessing(List<DownloadAppItem> apks);
}
