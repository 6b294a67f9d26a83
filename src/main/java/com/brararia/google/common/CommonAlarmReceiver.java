package com.brararia.google.common;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;

import com.google.android.vending.expansion.downloader.DownloaderClientMarshaller;

public class CommonAlarmReceiver extends BroadcastReceiver {
    /**
     * Passed to startDownloadServiceIfRequired on every alarm: the service that downloads the
     * expansion files.
     */
    public Class<?> downloadServiceClass()
    {
        return CommonDownloaderService.class;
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
