/*
 * Compares download entries: two extra-data strings match only when both are non-null and equal; a
 * string never matches an output item unless a subclass overrides that check.
 */
package com.ixnonex.tvpay.common.download.ext;

import com.ixnonex.tvpay.common.download.DownloadComprator;
import com.ixnonex.tvpay.common.download.DownloadOutputItem;

/**
 * Default download comparator.
 * 
 */
public class DefaultDownloadComprator implements DownloadComprator {

    @Override
    public boolean areTheSame(String extraData1, String extraData2) {
        if (extraData1 == null || extraData2 == null) {
            return false;
        }

        return extraData1.equals(extraData2);
    }

    @Override
    public boolean areTheSame(String extraData1, DownloadOutputItem o) {
        return false;
    }

}
