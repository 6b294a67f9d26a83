/*
 * Drives CommonActivity through Robolectric's ActivityController one lifecycle step at a time. The
 * tests check application start-up, the screen-on and immersive window flags, listener order and
 * back-press consumption, and how results are shared among handlers, the androidx result registry
 * and the engine. They also cover synchronous, permission and intent-sender contracts, version
 * info from the manifest, and opening a URL, quitting and finishing.
 */
package com.brararia.sige;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.WindowManager;

import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.IntentSenderRequest;
import androidx.activity.result.contract.ActivityResultContract;
import androidx.lifecycle.Lifecycle;

import com.brararia.as.GameApplication;

import engine.Engine;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;

@RunWith(RobolectricTestRunner.class)
public class CommonActivityTest {
    /**
     * The activity is built but not created, so each test chooses which lifecycle steps run.
     */
    private final ActivityController<CommonActivity> controller = Robolectric.buildActivity(CommonActivity.class);
    private final CommonActivity activity = controller.get();
    private final List<String> log = new ArrayList<>();

    /** Echoes the input as the intent's action; parses the result as "code:action". */
    private final ActivityResultContract<String, String> contract = new ActivityResultContract<String, String>() {
        @Override public Intent createIntent(Context context, String input) { return new Intent(input); }
        // A null intent parses as "code:null", so a result with no data still produces a value.
        @Override public String parseResult(int resultCode, Intent intent) {
            return resultCode + ":" + (intent == null ? null : intent.getAction());
        }
    };

    private ActivityListener listener(final String name, final boolean consumeBack) {
        return new ActivityListener() {
            public boolean onBackPressed() { log.add(name + ".back"); return consumeBack; }
            public void onDestroy() { log.add(name + ".destroy"); }
            public void onPause() { log.add(name + ".pause"); }
            public void onResume() { log.add(name + ".resume"); }
            public void onStart() { log.add(name + ".start"); }
            public void onStop() { log.add(name + ".stop"); }
        };
    }

    private ActivityResultHandler handler(final String name, final boolean handles) {
        // Logs every call, then returns handles; log.add always returns true, so the result is
        // handles alone.
        return (requestCode, resultCode, data) -> log.add(name + ":" + requestCode) && handles;
    }

    private int immersiveFlags() {
        // Masks out everything except immersive sticky, so the result is nonzero only when that
        // flag is set.
        return activity.getWindow().getDecorView().getSystemUiVisibility() & View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY;
    }

    @Test
    public void appStartsAndActivityResumesImmersive() {
        // GameApplication holds the application as its static context and has already logged
        // onCreate before any test code runs.
        assertSame(RuntimeEnvironment.getApplication(), GameApplication.getContext());
        assertEquals("[GameApplication.onCreate()]", Engine.log().toString());
        // Only construction has happened so far, and each controller step moves the lifecycle one
        // state on.
        assertEquals(Lifecycle.State.INITIALIZED, activity.getLifecycle().getCurrentState());
        controller.create();
        assertEquals(Lifecycle.State.CREATED, activity.getLifecycle().getCurrentState());
        controller.start();
        assertEquals(Lifecycle.State.STARTED, activity.getLifecycle().getCurrentState());
        controller.resume();
        assertEquals(Lifecycle.State.RESUMED, activity.getLifecycle().getCurrentState());
        assertNotEquals(0, activity.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        assertNotEquals(0, immersiveFlags());
        // Clearing the flags and then pausing and resuming shows that immersive mode is set again
        // on every resume.
        activity.getWindow().getDecorView().setSystemUiVisibility(0);
        controller.pause().resume();
        assertNotEquals(0, immersiveFlags());
    }

    @Test
    public void listenersGetEventsInOrderAndMayKeepBackPress() {
        ActivityListener a = listener("a", false), b = listener("b", true);
        // Adding a listener twice returns false, and removing one that was never added returns
        // false.
        assertTrue(activity.addActivityListener(a));
        assertTrue(activity.addActivityListener(b));
        assertFalse(activity.addActivityListener(a));
        assertFalse(activity.removeActivityListener(listener("c", false)));
        controller.setup().pause().stop().destroy();
        // Each event passes through every listener before the next event starts, and destroy is
        // included.
        assertEquals("[a.start, b.start, a.resume, b.resume, a.pause, b.pause, a.stop, b.stop, a.destroy, b.destroy]",
                log.toString());

        CommonActivity other = Robolectric.buildActivity(CommonActivity.class).setup().get();
        other.addActivityListener(a);
        other.addActivityListener(b);
        // b consumes the press although a does not, so one consuming listener keeps the activity
        // open; once b is removed the press finishes it.
        other.onBackPressed();
        assertFalse(other.isFinishing());
        assertTrue(other.removeActivityListener(b));
        other.onBackPressed();
        assertTrue(other.isFinishing());
    }

    @Test
    public void contractResultReachesHandlersAndCallbackOnceOtherResultsReachEngine() {
        controller.create();
        activity.addResultHandler(handler("h1", false));
        activity.addResultHandler(handler("h2", true));
        activity.addResultHandler(handler("h3", false));
        List<String> results = new ArrayList<>();
        // Registered before start, as androidx requires for a launcher used later.
        ActivityResultLauncher<String> launcher = activity.registerForActivityResult(contract, results::add);
        controller.start().resume();
        launcher.launch("pick");
        ShadowActivity.IntentForResult started = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals("pick", started.intent.getAction());

        // The launcher's request code goes to the handlers first: h1 declines and h2 claims it, so
        // h3 is never asked. The contract's callback still receives -1:done, and the engine gets
        // nothing.
        activity.onActivityResult(started.requestCode, Activity.RESULT_OK, new Intent("done"));
        assertEquals("[h1:" + started.requestCode + ", h2:" + started.requestCode + "]", log.toString());
        assertEquals("[-1:done]", results.toString());
        assertNull(Engine.last("nativeOnActivityResult"));

        // A code that no launcher owns reaches the engine's nativeOnActivityResult, code first,
        // even though h2 claims it. The launcher's callback is not called again.
        activity.onActivityResult(42, Activity.RESULT_OK, null);
        assertTrue(log.contains("h1:42"));
        assertEquals(42, Engine.last("nativeOnActivityResult")[0]);
        assertEquals(1, results.size());
    }

    @Test
    public void synchronousPermissionAndSenderContracts() throws Exception {
        controller.create();
        List<String> results = new ArrayList<>();
        // A contract with a synchronous result must neither build an intent nor parse a result,
        // and the AssertionErrors would surface if it did.
        ActivityResultLauncher<String> synchronous = activity.registerForActivityResult(new ActivityResultContract<String, String>() {
            @Override public Intent createIntent(Context context, String input) { throw new AssertionError(); }
            @Override public SynchronousResult<String> getSynchronousResult(Context context, String input) {
                return new SynchronousResult<>("now:" + input);
            }
            @Override public String parseResult(int resultCode, Intent intent) { throw new AssertionError(); }
        }, results::add);
        ActivityResultLauncher<String[]> permission = activity.registerForActivityResult(new ActivityResultContract<String[], String>() {
            @Override public Intent createIntent(Context context, String[] input) {
                return new Intent("androidx.activity.result.contract.action.REQUEST_PERMISSIONS")
                        .putExtra("androidx.activity.result.contract.extra.PERMISSIONS", input);
            }
            @Override public String parseResult(int resultCode, Intent intent) {
                return "perm:" + resultCode + ":" + intent.getIntArrayExtra(
                        "androidx.activity.result.contract.extra.PERMISSION_GRANT_RESULTS")[0];
            }
        }, results::add);
        ActivityResultLauncher<IntentSenderRequest> sender = activity.registerForActivityResult(new ActivityResultContract<IntentSenderRequest, String>() {
            @Override public Intent createIntent(Context context, IntentSenderRequest input) {
                return new Intent("androidx.activity.result.contract.action.INTENT_SENDER_REQUEST")
                        .putExtra("androidx.activity.result.contract.extra.INTENT_SENDER_REQUEST", input);
            }
            @Override public String parseResult(int resultCode, Intent intent) { return "sender:" + resultCode; }
        }, results::add);
        controller.start().resume();

        // The synchronous result arrives through a posted task, so it appears only after the main
        // looper is idled.
        synchronous.launch("x");
        assertTrue(results.isEmpty());
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("[now:x]", results.toString());

        permission.launch(new String[] {"android.permission.CAMERA"});
        ShadowActivity.PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
        assertArrayEquals(new String[] {"android.permission.CAMERA"}, request.requestedPermissions);
        // The permission answer reaches the contract with result code -1 and the grant array from
        // the system answer.
        activity.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, new int[] {0});
        assertEquals("perm:-1:0", results.get(1));

        PendingIntent pending = PendingIntent.getActivity(activity, 0, new Intent("sent"), PendingIntent.FLAG_IMMUTABLE);
        // The request is started as an intent sender, and a cancel without data reaches the
        // contract as code 0.
        sender.launch(new IntentSenderRequest.Builder(pending).build());
        ShadowActivity.IntentSenderRequest sent = shadowOf(activity).getLastIntentSenderRequest();
        assertEquals(pending.getIntentSender(), sent.intentSender);
        activity.onActivityResult(sent.requestCode, Activity.RESULT_CANCELED, null);
        assertEquals("sender:0", results.get(2));
    }

    @Test
    public void versionFromManifest() {
        // Both values come from the test manifest.
        assertEquals("1.0", activity.getVersion());
        assertEquals(1, activity.getVersionCode());
    }

    @Test
    public void openUrlQuitAndForceFinish() {
        controller.setup();
        activity.openUrl("https://example.com/x");
        Intent view = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        assertEquals("https://example.com/x", view.getDataString());
        // quit opens the home screen with only FLAG_ACTIVITY_NEW_TASK set and leaves the activity
        // running; forceFinish is what finishes it.
        activity.quit();
        Intent home = shadowOf(activity).getNextStartedActivity();
        assertTrue(home.hasCategory(Intent.CATEGORY_HOME));
        assertEquals(Intent.FLAG_ACTIVITY_NEW_TASK, home.getFlags());
        assertFalse(activity.isFinishing());
        activity.forceFinish();
        assertTrue(activity.isFinishing());
    }
}
