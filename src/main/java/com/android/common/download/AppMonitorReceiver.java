/*
 * Receives system and download broadcasts and routes each one by its action string to a private
 * handler method. The Context from the latest onReceive is kept in a field for those handlers. The
 * static isCausedByNet sorts integer status codes into two groups.
 */
package com.android.common.download;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class AppMonitorReceiver extends BroadcastReceiver
{
    static String TAG = "AppInstaller";
    private Context context;

    @Override
    public void onReceive(Context context, Intent intent)
    {
        // Any exception thrown below is caught by the empty catch, and the broadcast then has no
        // effect; for example, a null action throws when equals is called on it.
        try
        {
            // The field is overwritten on every broadcast, so handlers see the Context of the
            // current delivery.
            this.context = context;
            String action = intent.getAction();
            if (action.equals("android.intent.action.MEDIA_MOUNTED"))
            {
                initIfNessary();
            }
            else if (!action.equals("android.intent.action.MEDIA_UNMOUNTED")
                    && !action.equals("android.net.conn.CONNECTIVITY_CHANGE")
                    && !action.equals("android.intent.action.PACKAGE_ADDED")
                    && !action.equals("android.intent.action.PACKAGE_REMOVED")
                    && !action.equals("android.intent.action.PACKAGE_REPLACED"))
            {
                // Reached only for actions other than MEDIA_MOUNTED and the five system actions
                // listed above; those five end here with nothing done.
                if (action.equals(DownloadManager.ACTION_DOWNLOAD_COMPLETE))
                {
                    onDownloadCompleted(intent);
                }
                else if (action.equals(DownloadManager.ACTION_DOWNLOAD_PAUSE))
                {
                    onDownloadPaused(intent);
                }
                else if (action.equals(DownloadManager.ACTION_DOWNLOAD_PAUSE_BY_USER))
                {
                    onDownloadPausedByUser(intent);
                }
                else if (action.equals(DownloadManager.ACTION_DOWNLOAD_START))
                {
                    onDownloadStart(intent);
                }
                else if (action.equals(DownloadManager.ACTION_DOWNLOAD_CANCLE))
                {
                    onDownloadCancle(intent);
                }
            }
        }
        catch (Exception e)
        {
        }
    }

    /**
     * First, any status in 400..487 or 500..599 returns true. Otherwise the switch returns false
     * only for 488, 492, 495, 497, 498 and 499, and true for everything else. Traces: 404 gives
     * true from the range check, 495 gives false from the switch, and 200 gives true from the
     * default.
     */
    public static boolean isCausedByNet(int status)
    {
        if (((400 <= status) && (status < 488)) || ((500 <= status) && (status < 600)))
            return true;
        switch (status)
        {
        case 488:
        case 492:
        case 495:
        case 497:
        case 498:
        case 499:
            return false;
        default:
            return true;
        }
    }

    private void onDownloadCancle(Intent intent)
    {
    }

    private void onDownloadCompleted(Intent intent)
    {
    }

    private void onDownloadPaused(Intent intent)
    {
    }

    private void onDownloadPausedByUser(Intent intent)
    {
    }

    private void onDownloadStart(Intent intent)
    {
    }

    private void initIfNessary() {
    }
}
