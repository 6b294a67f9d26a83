/*
 * Checks three helpers built on a Robolectric-started CommonActivity. It looks at what they hand
 * the engine's recording shadows, read back from Engine.log and Engine.calls, and at what
 * Robolectric saw of dialogs, toasts and permission requests. Posted work is run by idling the
 * main looper before each check. Each test gets a new application, whose shadowed onCreate empties
 * Engine, so the log starts over for every test.
 */
package com.brararia.sige;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;

import engine.Engine;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowToast;

/** The helpers the engine builds with the running activity: alerts, network, permissions. */
@RunWith(RobolectricTestRunner.class)
public class HelpersTest {
    /**
     * setup() takes the activity through create, start and resume, and JUnit makes a new one for
     * each test.
     */
    private final CommonActivity activity = Robolectric.buildActivity(CommonActivity.class).setup().get();

    @Test
    public void alertShowsDismissesAndToasts() {
        AlertHelper alert = new AlertHelper(activity);
        alert.show("Title", "Text");
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Title", shadowOf(dialog).getTitle());
        assertEquals("Text", shadowOf(dialog).getMessage());
        assertEquals(activity.getString(R.string.sg_dismiss), dialog.getButton(AlertDialog.BUTTON_POSITIVE).getText());
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // The dismissal reaches the engine only after the looper runs, and subList(1, 2) expects
        // exactly one entry logged before it.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("[dismissed()]", Engine.log().subList(1, 2).toString());

        alert.show("Again", "Text");
        // close() counts as a dismissal too: two dialogs give two dismissed() entries.
        alert.close();
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(ShadowAlertDialog.getLatestAlertDialog().isShowing());
        assertEquals(2, Engine.log().stream().filter("dismissed()"::equals).count());

        alert.toast("hello");
        assertEquals("hello", ShadowToast.getTextOfLatestToast());
    }

    /**
     * null leaves no active network; otherwise the active network is a connected, available one of
     * that type with subtype 0.
     */
    private void network(Integer type) {
        ConnectivityManager cm = (ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(cm).setActiveNetworkInfo(type == null ? null : ShadowNetworkInfo.newInstance(
                NetworkInfo.DetailedState.CONNECTED, type, 0, true, NetworkInfo.State.CONNECTED));
    }

    private void broadcast() {
        activity.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void networkStatusOnStartAndOnChangeUntilStopped() {
        // Cleared so the log holds only the observer's reports.
        Engine.calls.clear();
        network(ConnectivityManager.TYPE_WIFI);
        NetworkObserver observer = new NetworkObserver(activity);
        // start() reports the current network at once: Wi-Fi gives 3, then mobile gives 2 and no
        // network gives 1, as the expected log shows.
        observer.start();
        network(ConnectivityManager.TYPE_MOBILE);
        broadcast();
        network(null);
        broadcast();
        assertEquals("[updateNetworkStatus(3), updateNetworkStatus(2), updateNetworkStatus(1)]", Engine.log().toString());
        // After stop() a broadcast adds nothing, so the count stays 3.
        observer.stop();
        broadcast();
        assertEquals(3, Engine.calls.size());
    }

    @Test
    public void permissionRequestsAndResults() {
        List<String> results = new ArrayList<>();
        PermissionsHelper.IListener listener = new PermissionsHelper.IListener() {
            public void onPermissionGranted(String perm) { results.add("granted " + perm); }
            public void onPermissionDenied(String perm) { results.add("denied " + perm); }
        };
        PermissionsHelper helper = new PermissionsHelper(activity, listener);
        String read = Manifest.permission.READ_EXTERNAL_STORAGE, write = Manifest.permission.WRITE_EXTERNAL_STORAGE;
        // A first request returns PERMISSIONS_REQUEST with a code for each permission: 10334 for
        // write and 10333 for read.
        assertEquals(PermissionsHelper.PERMISSIONS_REQUEST, helper.requestPermissionWithRationale(write));
        assertEquals(10334, shadowOf(activity).getLastRequestedPermission().requestCode);
        activity.onRequestPermissionsResult(10334, new String[] {write}, new int[] {PackageManager.PERMISSION_GRANTED});
        // Android answers a request made while another is pending at once, so the read request
        // comes from a second activity.
        CommonActivity second = Robolectric.buildActivity(CommonActivity.class).setup().get();
        assertEquals(PermissionsHelper.PERMISSIONS_REQUEST, new PermissionsHelper(second, listener).requestPermissionWithRationale(read));
        assertEquals(10333, shadowOf(second).getLastRequestedPermission().requestCode);
        // The read answer goes to the first activity though the second one asked, and the listener
        // still hears it, so answers are matched by request code. Between the empty answer and the
        // unknown code 10335, only one more read denial is expected.
        activity.onRequestPermissionsResult(10333, new String[] {read}, new int[] {PackageManager.PERMISSION_DENIED});
        activity.onRequestPermissionsResult(10333, new String[0], new int[0]);
        activity.onRequestPermissionsResult(10335, new String[] {read}, new int[] {PackageManager.PERMISSION_GRANTED});
        // CAMERA gives PERMISSION_INVALID and makes no request, so the last request is still the
        // one for write.
        assertEquals(PermissionsHelper.PERMISSION_INVALID, helper.requestPermissionWithRationale(Manifest.permission.CAMERA));
        assertEquals(write, shadowOf(activity).getLastRequestedPermission().requestedPermissions[0]);

        shadowOf(activity.getPackageManager()).setShouldShowRequestPermissionRationale(write, true);
        assertEquals(PermissionsHelper.PERMISSION_NEED_EXPLANATION, helper.requestPermissionWithRationale(write));
        shadowOf(activity.getApplication()).grantPermissions(write);
        // Once the permission is granted, the helper returns PERMISSION_GRANTED without asking,
        // and the listener hears nothing more, which leaves three results in all.
        assertEquals(PermissionsHelper.PERMISSION_GRANTED, helper.requestPermissionWithRationale(write));
        assertEquals("[granted " + write + ", denied " + read + ", denied " + read + "]", results.toString());
    }
}
