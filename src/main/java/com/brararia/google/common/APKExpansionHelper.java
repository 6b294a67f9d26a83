/*
 * Finds the app's main and patch expansion files, checks them through native validation, and
 * either hands the opened zip to native code or runs the Play expansion downloader until the files
 * are in place. setup must run first. It fills the two ExpansionInfo slots, loads the service and
 * activity classes whose names come from native code, creates the client stub, and works out each
 * file's version and path. Control then goes to ready if the files pass. If not, it goes through a
 * storage permission check on API 23 and up, then to downloadExpansion, whose progress and state
 * return through the IDownloaderClient callbacks. Native code hears the outcomes through
 * downloadStarted, downloadProgress, downloadStopped and resourceReady.
 */
package com.brararia.google.common;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.os.Messenger;
import android.provider.Settings;

import com.android.vending.expansion.zipfile.APKExpansionSupport;
import com.android.vending.expansion.zipfile.ZipResourceFile;
import com.google.android.vending.expansion.downloader.DownloadProgressInfo;
import com.google.android.vending.expansion.downloader.DownloaderClientMarshaller;
import com.google.android.vending.expansion.downloader.DownloaderServiceMarshaller;
import com.google.android.vending.expansion.downloader.Helpers;
import com.google.android.vending.expansion.downloader.IDownloaderClient;
import com.google.android.vending.expansion.downloader.IDownloaderService;
import com.google.android.vending.expansion.downloader.IStub;
import com.brararia.sige.PermissionsHelper;
import com.brararia.sige.StringsHelper;

import java.io.File;
import java.io.IOException;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class APKExpansionHelper implements IDownloaderClient, PermissionsHelper.IListener {

	private static final Logger LOG = LoggerFactory.getLogger(APKExpansionHelper.class);

	// helpers
	private static int ValidationSize = 1;
	/**
	 * ValidationSize and ValidationCRC are passed as validationLevel to the native validator.
	 * setup and checkAndDownload use ValidationSize. The completed-download path and the check in
	 * downloadExpansion use ValidationCRC.
	 */
	private static int ValidationCRC = 10;
	/**
	 * Passed to downloadStopped when storage permission is invalid or denied, next to the
	 * downloader state values that onDownloadStateChanged forwards.
	 */
	private static int STATE_NO_PERMISSIONS = 100;
	// instances

	private static final int NOTIFICATION_ID = -908767821;
	private Activity	m_activity = null;
	private Class<?>	m_downloadServiceClass;
	private Class<?> 	m_activityClass;
	private IDownloaderService	m_remoteService = null;
	private IStub				m_downloaderClientStub = null;
    // state
    private class ExpansionInfo {
        /**
         * A version of 0 means no file of this kind is expected, and expansionFilesDelivered skips
         * the slot.
         */
        public int version = 0;
        public boolean patch = false;
        public String fileName = "";
        public boolean ready = false;
    }

    /**
     * Slot 0 is the main file and slot 1 the patch; setup sets patch only on slot 1. Both elements
     * stay null until setup runs, so expansionFilesDelivered and ready need setup to have been
     * called first.
     */
    private ExpansionInfo[] m_expansions = new ExpansionInfo[2];
	private int m_currentDownloadIndex = -1;
	// permissions
	private PermissionsHelper m_permissionHelper = null;

	/**
	 * Only stores the activity and loads the localized strings that showActionDialog uses; nothing
	 * else is ready until setup is called.
	 */
	APKExpansionHelper(Activity activity) {
		m_activity = activity;
		StringsHelper.LoadStrings(activity);
	}

    private static native String activityClass();
    private static native String downloadServiceClass();

	/**
	 * Reached after permission is granted: a quick-level check succeeds without any download,
	 * otherwise the downloader is started.
	 */
	private void checkAndDownload() {
		if (expansionFilesDelivered(ValidationSize)) {
			ready();
		} else {
			downloadExpansion();
		}
	}

	/**
	 * The work is posted to the UI thread. The PendingIntent lets the download notification reopen
	 * m_activityClass. CLEAR_TOP and SINGLE_TOP bring an existing instance to the front instead of
	 * stacking a new one. downloadStarted is reported to native code even when the library finds
	 * nothing to download.
	 */
	private void downloadExpansion() {
		LOG.debug("Try to download expansions");
		m_activity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				// Build an Intent to start this activity from the Notification
				try {
					Intent notifierIntent = new Intent(m_activity, m_activityClass);
					notifierIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK |
							Intent.FLAG_ACTIVITY_CLEAR_TOP |
							Intent.FLAG_ACTIVITY_SINGLE_TOP);

					PendingIntent pendingIntent = PendingIntent.getActivity(
							m_activity, 0, notifierIntent,
							PendingIntent.FLAG_UPDATE_CURRENT);

					// Start the download service (if required)
					int startDownloadResult = DownloaderClientMarshaller.startDownloadServiceIfRequired(
							m_activity, pendingIntent, m_downloadServiceClass);

					downloadStarted();

					// A download is running; progress arrives through the client callbacks
					if (startDownloadResult != DownloaderClientMarshaller.NO_DOWNLOAD_REQUIRED) {
						return;
					}

					// When the library says no download is required, the files should already be
					// on disk, so failing the stricter level ends the activity.
					if (!expansionFilesDelivered(ValidationCRC)) {
						LOG.error("Logic error. We try to download expansion files but file doesn't exists.");
						m_activity.finish();
					}
				} catch (PackageManager.NameNotFoundException e) {
					LOG.error("Cannot find own package! MAYDAY!");
					m_activity.finish();
				}
			}
		});
	}

    private static native int expansionFileVersion(boolean patch);

    private static native boolean validateExpansionFile(String fileName, boolean patch, int validationLevel);
	/**
	 * Each expected file that exists on disk is validated, and one that fails is deleted. A file
	 * that does not exist keeps its previous ready flag, which starts as false. For example, with
	 * main version 3 and patch version 0, only slot 0 is checked and only its flag decides the
	 * result.
	 */
	private boolean expansionFilesDelivered(int validationLevel) {
        for (ExpansionInfo info : m_expansions) {
            if (info.version == 0)
                continue;
            File file = new File(info.fileName);
            if (file.exists()) {
                info.ready = validateExpansionFile(info.fileName, info.patch, validationLevel);
                if (!info.ready) {
                    LOG.error("Expansion file '{}' is invalid!", info.fileName);
                    file.delete();
                }
            }
        }
		// The main file's flag always counts. The patch's flag counts only when a patch version is
		// expected.
		boolean allPresent = m_expansions[0].ready;
        if (m_expansions[1].version > 0)
            allPresent &= m_expansions[1].ready;
		return allPresent;
	}

	private static native void resourceReady(ZipResourceFile expansionFile);

	private static native void downloadStopped(int result);

	private static native void downloadProgress(long total, long progress);

	private static native void downloadStarted();

	private static native void showExplanation();

	/**
	 * Opened for downloader states 8 and 9. Item index 0 opens Wi-Fi settings, 1 continues the
	 * download, and 2 only closes. The dialog cannot be cancelled, so the user has to pick one of
	 * the three.
	 */
	private void showActionDialog() {
		final String[] actions = new String[] {
				StringsHelper.wifi_settings,
				StringsHelper.button_continue,
				StringsHelper.button_close
		};

		AlertDialog.Builder alt_bld = new AlertDialog.Builder(m_activity);
		alt_bld.setTitle(StringsHelper.wifi_disabled);
		alt_bld.setItems(actions, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int item) {
				// RunOnUiThread not needed
				if (0 == item) {
					// START WIFI SETTING
					m_activity.startActivity(new Intent(Settings.ACTION_WIFI_SETTINGS));
				} else if (1 == item) {
					// allow downloading over cellular when WiFi is not connected
					ConnectivityManager conman = (ConnectivityManager) m_activity.getSystemService(Context.CONNECTIVITY_SERVICE);
					// Continue allows cellular downloads only when Wi-Fi is not connected, then
					// asks the service to resume either way. m_remoteService is the proxy set in
					// onServiceConnected.
					if (conman != null) {
						@SuppressWarnings("deprecation")
						NetworkInfo netInfo = conman.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
						if (!netInfo.isConnected()) {
							m_remoteService.setDownloadFlags(IDownloaderService.FLAGS_DOWNLOAD_OVER_CELLULAR);
						}
					}
					m_remoteService.requestContinueDownload();
				}
				dialog.dismiss();
			}
		});

		AlertDialog alert = alt_bld.create();

		alert.setCancelable(false);
		alert.show();
	}

	// --- APKExpansion Interface ---
	@Override
	public void onDownloadStateChanged(int state) {
		// Only state 5 sets checkResult, so the stricter file check after the switch runs only for
		// that state.
		boolean checkResult = false;
		switch (state) {
			// States 8 and 9 show the dialog. State 5 triggers validation. States 7, 12, 14 and 15
			// to 19 go to downloadStopped unchanged. All other states are ignored.
			case 8:
			case 9:
				showActionDialog();
				break;
			case 5:
				checkResult = true;
				break;
			case 7:
			case 12:
			case 14:
				downloadStopped(state);
				break;
			case 15:
			case 16:
			case 17:
			case 18:
			case 19:
				downloadStopped(state);
				break;
			default:
				break;
		}
		if (checkResult) {
			if (expansionFilesDelivered(ValidationCRC)) {
				ready();
			} else {
				// The download ended but the files fail the stricter check, so the downloader
				// notification is cancelled and 0x1F is reported to native code in place of a
				// state.
				NotificationManager mNotificationManager = (NotificationManager)
						m_activity.getSystemService(Context.NOTIFICATION_SERVICE);
				if (mNotificationManager != null) {
					mNotificationManager.cancel(NOTIFICATION_ID);
				}
				downloadStopped(0x1F);
			}
		}
	}

	@Override
	public void onDownloadProgress(DownloadProgressInfo progress) {
		// Only the overall total and progress reach native code; per-file and speed details are
		// dropped.
		downloadProgress(progress.mOverallTotal, progress.mOverallProgress);
	}

	@Override
	public void onServiceConnected(Messenger m) {
		// Wraps the service's messenger in a proxy and registers this client's stub messenger with
		// it, so progress and state updates come back to this object.
		m_remoteService = DownloaderServiceMarshaller.CreateProxy(m);
		m_remoteService.onClientUpdated(m_downloaderClientStub.getMessenger());
	}

	// --- APKExpansionHelper ---

	public void proceed() {
		// Does nothing until setup has created a permission helper. That happens only on API 23
		// and up, and only after the files fail the quick check.
		if (m_permissionHelper == null) return;
		m_activity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				// Asks again for storage permission after native code has shown its explanation.
				// Only PERMISSIONS_REQUEST means a system prompt is pending, whose answer arrives
				// through onPermissionGranted or onPermissionDenied.
				int result = m_permissionHelper.requestPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE);
				// Any result but a waiting request is reported as missing permission.
				if (result != PermissionsHelper.PERMISSIONS_REQUEST) {
					LOG.error("Logical error. proceed()");
					downloadStopped(STATE_NO_PERMISSIONS);
				}
			}
		});
	}

	/**
	 * Opens the main and patch files as one ZipResourceFile by their versions. On IOException it
	 * only logs, and native code receives neither resourceReady nor downloadStopped.
	 */
	public void ready() {
		try {
			ZipResourceFile expansionFile = APKExpansionSupport.getAPKExpansionZipFile(m_activity,
                    m_expansions[0].version,
                    m_expansions[1].version);
			resourceReady(expansionFile);
		} catch (IOException e) {
			LOG.error("Can't open zip expansion file.");
		}
	}

	/**
	 * The two slots are filled synchronously so they exist before the posted work or any callback
	 * reads them. Everything else runs on the UI thread.
	 */
	public void setup() {
        m_expansions[0] = new ExpansionInfo();
        m_expansions[1] = new ExpansionInfo();
        m_expansions[1].patch = true;
		m_activity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				try {
					// Both class names come from native code. If either fails to load, the setup
					// run ends here: versions stay 0 and no download or ready call is made.
					m_downloadServiceClass = m_activity.getClassLoader().loadClass(downloadServiceClass());
					m_activityClass = m_activity.getClassLoader().loadClass(activityClass());
					m_downloaderClientStub = DownloaderClientMarshaller.CreateStub(APKExpansionHelper.this, m_downloadServiceClass);
					// The stub is connected before versions and file names are filled in below, so
					// the service can bind while the checks run.
					start();
				} catch (ClassNotFoundException e) {
					e.printStackTrace();
					return;
				}
                for (ExpansionInfo info : m_expansions) {
                    info.version = expansionFileVersion(info.patch);
                    if (info.version == 0) {
                        LOG.debug("Skip expansion file {}", info.patch ? "patch" : "main");
                        continue;
                    }
                    // getExpansionAPKFileName takes true for the main file, hence !info.patch.
                    // generateSaveFileName turns the name into the full path where the downloader
                    // saves it.
                    String fileName = Helpers.getExpansionAPKFileName(m_activity, !info.patch, info.version);
                    info.fileName = Helpers.generateSaveFileName(m_activity, fileName);
                    LOG.debug("Expansion file: " + info.fileName);
                }
				// check expansion files exists
				if (expansionFilesDelivered(ValidationSize)) {
					ready();
					return;
				}
				//check API >= M
				if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
					LOG.debug("Try to check permissions");
					// permissions
					m_permissionHelper = new PermissionsHelper(m_activity, APKExpansionHelper.this);
					// A needed explanation is left to native code. A request waits for
					// onPermissionGranted or onPermissionDenied. An invalid one reports
					// STATE_NO_PERMISSIONS. Any other value downloads at once.
					int permissionResult = m_permissionHelper.requestPermissionWithRationale(Manifest.permission.WRITE_EXTERNAL_STORAGE);
					// Below API 23 the else branch downloads at once without asking.
					if (permissionResult == PermissionsHelper.PERMISSION_NEED_EXPLANATION) {
						showExplanation();
					} else if (permissionResult == PermissionsHelper.PERMISSIONS_REQUEST) {
						// wait for permission
					} else if (permissionResult == PermissionsHelper.PERMISSION_INVALID) {
						downloadStopped(STATE_NO_PERMISSIONS);
					} else {
						downloadExpansion();
					}
				} else {
					// we do not need checks.
					downloadExpansion();
				}
			}
		});
	}

	/**
	 * start and stop tie the stub's connection to the activity lifecycle. Before setup creates the
	 * stub, both do nothing.
	 */
	public void start() {
		if (m_activity == null) return;
		if (m_downloaderClientStub != null)
		{
			m_downloaderClientStub.connect(m_activity);
		}
	}

	public void stop() {
		if (m_activity == null) return;
		try {
			if (m_downloaderClientStub != null) {
				// Exceptions from disconnect are ignored, so stop never throws.
				m_downloaderClientStub.disconnect(m_activity);
			}
		} catch (Exception e) {}
	}

    @Override
    public void onPermissionGranted(String permission) {
        LOG.debug("onPermissionGranted");
        m_activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Runs the quick check again on the UI thread, because the grant callback may
                // arrive off it.
                checkAndDownload();
            }
        });
    }

    @Override
    public void onPermissionDenied(String permission) {
        LOG.debug("onPermissionDenied");
        // A denial ends the flow. Native code can call proceed to ask again.
        downloadStopped(STATE_NO_PERMISSIONS);
    }
}
