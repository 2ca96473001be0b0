/*
 * Reports download events to the user: a failure to start shows the reason's message as a short
 * toast, and progress updates are ignored.
 */
package com.ixnonex.tvpay.common.download.ext;

import android.content.Context;
import android.widget.Toast;

import com.ixnonex.tvpay.common.download.DownloadConfiguration;

/**
 * Sample DownloadItemListener just show toast.
 * 
 */
public class SampleDownloadItemListener implements DownloadItemListener {

    /**
     * Held for the listener's lifetime and used to build the toasts.
     */
    private Context mContext;

    public SampleDownloadItemListener(Context context) {
        mContext = context;
    }

    @Override
    public void onFailToStart(DownloadAppItem app, DownloadConfiguration.LocalFailReason reason) {
        Toast.makeText(mContext, reason.msg, Toast.LENGTH_SHORT).show();
    }

    @Override
    public void onDownloadProcessing(DownloadAppItem apk) {

    }

}
