// Stand-in for the APK expansion downloader library's service and the download server behind it
// (on no registry reached here). A download needs the licence server, whose stand-in always
// refuses: the started service checks the licence with its key and salt and reports
// STATE_FAILED_UNLICENSED to its clients. Clients reach the service's messenger in this process,
// whether or not the service runs, as a bound client would.
package com.google.android.vending.expansion.downloader.impl;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.Message;
import android.os.Messenger;
import android.os.RemoteException;
import android.provider.Settings;

import com.google.android.vending.expansion.downloader.DownloaderClientMarshaller;
import com.google.android.vending.expansion.downloader.IDownloaderClient;
import com.google.android.vending.licensing.AESObfuscator;
import com.google.android.vending.licensing.LicenseChecker;
import com.google.android.vending.licensing.LicenseCheckerCallback;
import com.google.android.vending.licensing.ServerManagedPolicy;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.WeakHashMap;

public abstract class DownloaderService extends Service {
    public static final int MSG_REQUEST_CLIENT_UPDATE = 1;
    public static final int MSG_SET_DOWNLOAD_FLAGS = 2;
    public static final int MSG_REQUEST_CONTINUE_DOWNLOAD = 3;
    public static final int MSG_CLIENT_GONE = 4;

    /** What one app's download service shares with its clients. */
    private static final class Hub implements Handler.Callback {
        final Messenger messenger = new Messenger(new Handler(Looper.getMainLooper(), this));
        final List<Messenger> clients = new ArrayList<>();
        DownloaderService running;
        int state;
        int flags;

        @Override
        public boolean handleMessage(Message msg) {
            switch (msg.what) {
                case MSG_REQUEST_CLIENT_UPDATE:
                    clients.add(msg.replyTo);
                    if (state != 0)
                        send(msg.replyTo);
                    break;
                case MSG_CLIENT_GONE:
                    clients.remove(msg.replyTo);
                    break;
                case MSG_SET_DOWNLOAD_FLAGS:
                    // The flags are stored but never read, whereas the library uses them to decide
                    // whether to download over a cellular network.
                    flags = msg.arg1;
                    break;
                case MSG_REQUEST_CONTINUE_DOWNLOAD:
                    if (running != null)
                        running.checkLicence();
                    break;
            }
            return true;
        }

        void setState(int newState) {
            state = newState;
            for (Messenger client : clients)
                send(client);
        }

        private void send(Messenger client) {
            try {
                client.send(Message.obtain(null, DownloaderClientMarshaller.MSG_ONDOWNLOADSTATE_CHANGED, state, 0));
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        }
    }

    private static final Map<Context, Hub> hubs = new WeakHashMap<>();

    private static synchronized Hub hub(Context c) {
        return hubs.computeIfAbsent(c.getApplicationContext(), k -> new Hub());
    }

    /** The messenger of this app's download service. */
    public static Messenger messenger(Context c) {
        return hub(c).messenger;
    }

    public abstract String getPublicKey();

    public abstract byte[] getSALT();

    /**
     * Never called here, whereas the library uses this receiver for the alarms that resume a
     * download.
     */
    public abstract String getAlarmReceiverClassName();

    @Override
    public void onCreate() {
        super.onCreate();
        hub(this).running = this;
    }

    @Override
    public void onDestroy() {
        hub(this).running = null;
        super.onDestroy();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        checkLicence();
        return START_NOT_STICKY;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return hub(this).messenger.getBinder();
    }

    private void checkLicence() {
        final Hub hub = hub(this);
        String deviceId = Settings.Secure.getString(getContentResolver(), Settings.Secure.ANDROID_ID);
        new LicenseChecker(this, new ServerManagedPolicy(this, new AESObfuscator(getSALT(), getPackageName(), deviceId)),
                getPublicKey()).checkAccess(new LicenseCheckerCallback() {
            @Override
            public void allow(int reason) {
                // No download server is to be had here.
                hub.setState(IDownloaderClient.STATE_FAILED);
            }

            @Override
            public void dontAllow(int reason) {
                hub.setState(IDownloaderClient.STATE_FAILED_UNLICENSED);
            }

            @Override
            public void applicationError(int errorCode) {
                hub.setState(IDownloaderClient.STATE_FAILED);
            }
        });
    }
}
