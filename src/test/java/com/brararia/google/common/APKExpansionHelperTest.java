/*
 * Exercises APKExpansionHelper under Robolectric. The tests write fake expansion archives where
 * the helper looks for them, set the expected versions through Engine.settings, and read the
 * helper's reports from Engine's call log. They cover files already present, the write-permission
 * request and its rationale, which main and patch combinations count as valid, how download states
 * turn into reports, the Wi-Fi dialog, and the alarm that starts the download service.
 */
package com.brararia.google.common;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Environment;
import android.os.Looper;
import android.provider.Settings;

import com.brararia.sige.CommonActivity;
import com.google.android.vending.expansion.downloader.DownloadProgressInfo;
import com.google.android.vending.expansion.downloader.impl.DownloaderService;

import engine.Engine;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

@RunWith(RobolectricTestRunner.class)
public class APKExpansionHelperTest {
    private static final String WRITE = Manifest.permission.WRITE_EXTERNAL_STORAGE;
    private final CommonActivity activity = Robolectric.buildActivity(CommonActivity.class).setup().get();

    /**
     * Builds the path the tests expect the helper to check. For example, kind "main" with version
     * 1 gives Android/obb/<package>/main.1.<package>.obb under external storage.
     */
    private File obb(String kind, int version) {
        return new File(Environment.getExternalStorageDirectory(), "Android/obb/" + activity.getPackageName()
                + "/" + kind + "." + version + "." + activity.getPackageName() + ".obb");
    }

    /**
     * Writes a real zip with one entry, so opening it as an archive succeeds. The parent
     * directories are made first because FileOutputStream does not create missing ones.
     */
    private File zip(String kind, int version) throws IOException {
        File file = obb(kind, version);
        file.getParentFile().mkdirs();
        try (ZipOutputStream out = new ZipOutputStream(new FileOutputStream(file))) {
            out.putNextEntry(new ZipEntry(kind + ".txt"));
            out.write(kind.getBytes());
        }
        return file;
    }

    /**
     * Runs the tasks posted to the main thread; several reports appear only after this.
     */
    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * The versions go into Engine.settings before the helper is constructed so that it reads them.
     * A patch version of 0 with only a main file present still counts as ready, as
     * deliveredFilesAreReady shows.
     */
    private APKExpansionHelper setup(CommonActivity on, int main, int patch) {
        Engine.settings.put("mainVersion", main);
        Engine.settings.put("patchVersion", patch);
        APKExpansionHelper helper = new APKExpansionHelper(on);
        helper.setup();
        idle();
        return helper;
    }

    /**
     * Keeps only these report names from Engine's log, in call order.
     */
    private static List<String> reports() {
        return Engine.log("resourceReady", "downloadStopped", "downloadStarted", "showExplanation",
                "downloadProgress", "salt", "base64PublicKey");
    }

    /**
     * A permission request with code 10334 counts as the helper asking for write access.
     * getLastRequestedPermission is null until some request has been made.
     */
    private boolean askedWrite(CommonActivity on) {
        return shadowOf(on).getLastRequestedPermission() != null
                && shadowOf(on).getLastRequestedPermission().requestCode == 10334;
    }

    @Test
    public void deliveredFilesAreReady() throws IOException {
        zip("main", 1);
        setup(activity, 1, 0);
        assertEquals(1, reports().size());
        // The argument is the opened ZipResourceFile's default toString. Only its class-name
        // prefix is stable, since the part after @ is an identity hash.
        assertTrue(reports().get(0).startsWith("resourceReady(com.android.vending.expansion.zipfile.ZipResourceFile@"));
    }

    @Test
    public void missingFilesAskWriteThenDownloadIsRefusedUnlicensed() {
        // A public key is set so the download service gets far enough to report salt and
        // base64PublicKey before it ends in downloadStopped(15).
        Engine.settings.put("base64PublicKey", "KEY");
        setup(activity, 1, 0);
        assertTrue(askedWrite(activity));
        // Granting write access makes the helper start CommonDownloaderService. Robolectric only
        // records that start, so the test builds the service and runs its start command by hand.
        activity.onRequestPermissionsResult(10334, new String[] {WRITE}, new int[] {PackageManager.PERMISSION_GRANTED});
        Intent started = shadowOf(activity.getApplication()).getNextStartedService();
        assertEquals(CommonDownloaderService.class.getName(), started.getComponent().getClassName());
        Robolectric.buildService(CommonDownloaderService.class, started).create().startCommand(0, 1);
        idle();
        assertEquals("[downloadStarted(), salt(), base64PublicKey(), downloadStopped(15)]", reports().toString());

        Engine.calls.clear();
        // Denying write access is reported at once as downloadStopped(100).
        activity.onRequestPermissionsResult(10334, new String[] {WRITE}, new int[] {PackageManager.PERMISSION_DENIED});
        assertEquals("[downloadStopped(100)]", reports().toString());
    }

    @Test
    public void rationaleShownThenProceedAsks() {
        // With a rationale due, setup reports showExplanation and asks for nothing. Only proceed
        // sends the permission request.
        shadowOf(activity.getPackageManager()).setShouldShowRequestPermissionRationale(WRITE, true);
        APKExpansionHelper helper = setup(activity, 1, 0);
        assertEquals("[showExplanation()]", reports().toString());
        assertFalse(askedWrite(activity));
        helper.proceed();
        assertTrue(askedWrite(activity));
    }

    @Test
    public void validationRuleMainOnlyMainAndPatch() throws IOException {
        File main = zip("main", 1);
        // Main 1 is present and patch 2 is wanted but missing, so nothing is ready and the helper
        // asks for write access in order to download.
        setup(activity, 1, 2);
        assertTrue("patch missing", askedWrite(activity));
        assertTrue(reports().isEmpty());

        File patch = zip("patch", 2);
        // Each setup uses a fresh activity, so that a permission request left on an earlier
        // activity cannot satisfy askedWrite.
        setup(Robolectric.buildActivity(CommonActivity.class).setup().get(), 1, 2);
        assertTrue(reports().get(0).startsWith("resourceReady("));

        // With patchValid false, the helper deletes the patch file it judged bad, keeps the main
        // file and asks to download again.
        Engine.settings.put("patchValid", false);
        CommonActivity other = Robolectric.buildActivity(CommonActivity.class).setup().get();
        setup(other, 1, 2);
        assertFalse(patch.exists());
        assertTrue(main.exists());
        assertTrue(askedWrite(other));
    }

    @Test
    public void downloadStateRules() throws IOException {
        zip("main", 1);
        APKExpansionHelper helper = setup(activity, 1, 0);
        Engine.calls.clear();
        // State 5 with a valid main file gives resourceReady. Of the states in the loop, only 7,
        // 12 and 14 to 19 are reported, each as downloadStopped with the same number; 1 to 4, 6
        // and 10 report nothing.
        helper.onDownloadStateChanged(5);
        for (int state : new int[] {1, 2, 3, 4, 6, 7, 10, 12, 14, 15, 16, 17, 18, 19})
            helper.onDownloadStateChanged(state);
        // Both progress numbers are passed on in the same order.
        helper.onDownloadProgress(new DownloadProgressInfo(100, 40));
        // Once main validation fails, state 5 reports downloadStopped(31) instead of
        // resourceReady.
        Engine.settings.put("mainValid", false);
        helper.onDownloadStateChanged(5);
        List<String> got = reports();
        assertTrue(got.get(0).startsWith("resourceReady("));
        assertEquals("[downloadStopped(7), downloadStopped(12), downloadStopped(14), downloadStopped(15), downloadStopped(16), "
                + "downloadStopped(17), downloadStopped(18), downloadStopped(19), downloadProgress(100, 40), downloadStopped(31)]",
                got.subList(1, got.size()).toString());
    }

    @Test
    public void wifiDialogContinuesOverCellularOrOpensSettings() throws IOException {
        zip("main", 1);
        APKExpansionHelper helper = setup(activity, 1, 0);
        ConnectivityManager cm = (ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE);
        // Wi-Fi is set to disconnected and a downloader service is created before the state change
        // that shows the dialog.
        shadowOf(cm).setNetworkInfo(ConnectivityManager.TYPE_WIFI, ShadowNetworkInfo.newInstance(
                NetworkInfo.DetailedState.DISCONNECTED, ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.DISCONNECTED));
        Robolectric.buildService(CommonDownloaderService.class).create();
        Engine.calls.clear();

        // State 8 opens a list dialog with three items in a fixed order: settings, continue,
        // close.
        helper.onDownloadStateChanged(8);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("[Wi-Fi settings, Continue, Close]", java.util.Arrays.toString(shadowOf(dialog).getItems()));
        assertEquals("Wi-Fi is disabled", shadowOf(dialog).getTitle());
        // Item 1 sets the downloader hub's flags to 1 and runs the download again, which once more
        // ends in downloadStopped(15) after salt and base64PublicKey.
        shadowOf(dialog).clickOnItem(1);
        idle();
        Object hub = ReflectionHelpers.callStaticMethod(DownloaderService.class, "hub",
                ClassParameter.from(Context.class, activity));
        assertEquals(1, (int) ReflectionHelpers.getField(hub, "flags"));
        assertEquals("[salt(), base64PublicKey(), downloadStopped(15)]", reports().toString());

        // State 9 shows the same dialog, and item 0 opens the system Wi-Fi settings screen.
        helper.onDownloadStateChanged(9);
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
        assertEquals(Settings.ACTION_WIFI_SETTINGS, shadowOf(activity).getNextStartedActivity().getAction());
    }

    @Test
    public void alarmStartsDownloadServiceAgain() {
        // An empty intent is enough for the receiver to start CommonDownloaderService.
        new CommonAlarmReceiver().onReceive(activity.getApplication(), new Intent());
        Intent started = shadowOf(activity.getApplication()).getNextStartedService();
        assertEquals(CommonDownloaderService.class.getName(), started.getComponent().getClassName());
    }
}
