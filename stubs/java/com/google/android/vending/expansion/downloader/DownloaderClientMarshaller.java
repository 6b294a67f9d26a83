// Stand-in for the APK expansion downloader library (on no registry reached here): starts the
// download service and gives a client its end of the connection. The stand-in keeps no record of
// downloads, so a download is always required.
package com.google.android.vending.expansion.downloader;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager.NameNotFoundException;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.os.Messenger;

import com.google.android.vending.expansion.downloader.impl.DownloaderService;

public class DownloaderClientMarshaller {
    public static final int MSG_ONDOWNLOADSTATE_CHANGED = 10;

    public static final int NO_DOWNLOAD_REQUIRED = 0;
    public static final int LVL_CHECK_REQUIRED = 1;
    public static final int DOWNLOAD_REQUIRED = 2;

    public static int startDownloadServiceIfRequired(Context context, PendingIntent notificationClient,
            Class<?> serviceClass) throws NameNotFoundException {
        // The notificationClient argument is ignored, unlike the library, which hands it to the
        // service for its download notification.
        context.startService(new Intent(context, serviceClass));
        return DOWNLOAD_REQUIRED;
    }

    public static int startDownloadServiceIfRequired(Context context, Intent notificationClient,
            Class<?> serviceClass) throws NameNotFoundException {
        context.startService(new Intent(context, serviceClass));
        return DOWNLOAD_REQUIRED;
    }

    /** The client's messenger hands the service's state on to the client on the main thread. */
    public static IStub CreateStub(final IDownloaderClient client, Class<?> downloaderService) {
        final Messenger messenger = new Messenger(new Handler(Looper.getMainLooper(), (Message msg) -> {
            // Only state changes reach the client, so onDownloadProgress is never called here,
            // whereas the library also forwards progress messages.
            if (msg.what == MSG_ONDOWNLOADSTATE_CHANGED)
                client.onDownloadStateChanged(msg.arg1);
            return true;
        }));
        return new IStub() {
            @Override
            public Messenger getMessenger() {
                return messenger;
            }

            @Override
            public void connect(Context c) {
                // onServiceConnected runs at once inside connect, whereas the library binds the
                // service and calls it later, once the binding is made.
                client.onServiceConnected(DownloaderService.messenger(c));
            }

            @Override
            public void disconnect(Context c) {
                Message msg = Message.obtain(null, DownloaderService.MSG_CLIENT_GONE);
                msg.replyTo = messenger;
                try {
                    DownloaderService.messenger(c).send(msg);
                } catch (android.os.RemoteException e) {
                    e.printStackTrace();
                }
            }
        };
    }
}
