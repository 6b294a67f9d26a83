package com.brararia.google.common;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;

import com.google.android.vending.expansion.downloader.DownloaderClientMarshaller;

public class CommonAlarmReceiver extends BroadcastReceiver {
    /**
     * Passed to startDownloadServiceIfRequired on every alarm. This class returns null, and a
     * subclass can return the service class.
     */
    public Class<?> downloadServiceClass()
    {
        return null;
    }
    /**
     * Called when the alarm fires; starts the download service again
     * if the expansion files still need to be downloaded.
     */
    @Override
    public void onReceive(Context context, Intent intent)
    {
        try
        {
            // Launches the download service only if the expansion files are missing or invalid.
            DownloaderClientMarshaller.startDownloadServiceIfRequired(context, intent, downloadServiceClass());
        }
        catch(PackageManager.NameNotFoundException ex)
        {
            ex.printStackTrace();
        }
    }
}
