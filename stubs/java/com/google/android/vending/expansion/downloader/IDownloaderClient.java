// Stand-in for the APK expansion downloader library (on no registry reached here): what the
// download service reports to its clients.
package com.google.android.vending.expansion.downloader;

import android.os.Messenger;

public interface IDownloaderClient {
    int STATE_FAILED_UNLICENSED = 15;
    int STATE_FAILED = 16;

    void onServiceConnected(Messenger m);
    void onDownloadStateChanged(int newState);
    void onDownloadProgress(DownloadProgressInfo progress);
}
