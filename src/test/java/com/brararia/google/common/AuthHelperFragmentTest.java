/*
 * Drives AuthHelperFragment's static makeRequest under Robolectric. A request adds a fragment
 * tagged gpg.AuthTokenSupport, and that fragment starts the sign-in screen for a result. The tests
 * feed the result back and read what reached Engine's nativeOnAuthResult. They cover what each
 * flag asks for, which requests are refused, cancelled and other answers, and sign-out across an
 * activity recreate.
 */
package com.brararia.google.common;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;

import com.brararia.sige.CommonActivity;
import com.google.android.gms.auth.api.signin.GoogleSignInApi;
import com.google.android.gms.common.api.GoogleApiClient;

import engine.Engine;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class AuthHelperFragmentTest {
    private final CommonActivity activity = Robolectric.buildActivity(CommonActivity.class).setup().get();

    /** The fragment's request state is static: each test starts it as a new process would. */
    @Before
    public void newProcess() {
        // These names must match the fragment's static fields. Clearing the pending request
        // matters because a pending one makes every later makeRequest return false.
        ReflectionHelpers.setStaticField(AuthHelperFragment.class, "pendingTokenRequest", null);
        ReflectionHelpers.setStaticField(AuthHelperFragment.class, "helperFragment", null);
        ReflectionHelpers.setStaticField(AuthHelperFragment.class, "shouldResume", true);
    }

    private boolean request(String webClientId, boolean authCode, boolean email, boolean idToken) {
        // Only the web client id and the auth code, email and id token flags vary; the remaining
        // flag is fixed to false and the two trailing arguments to null. Idling then runs the
        // posted work that adds the fragment and starts sign-in.
        boolean accepted = AuthHelperFragment.makeRequest(activity, webClientId, authCode, false, email, idToken,
                false, null, null);
        shadowOf(Looper.getMainLooper()).idle();
        return accepted;
    }

    @Test
    public void tokenRequestGivesWhatWasAsked() {
        assertTrue(request("web", true, true, true));
        assertNotNull(activity.getFragmentManager().findFragmentByTag("gpg.AuthTokenSupport"));
        ShadowActivity.IntentForResult signIn = shadowOf(activity).getNextStartedActivityForResult();
        // The fragment starts sign-in for a result with request code 9002, and the answer must
        // come back to it through the activity.
        assertEquals(9002, signIn.requestCode);
        Intent screen = signIn.intent;
        // The started intent is passed back as the result data, so the extras on it are the answer
        // the fragment reads.
        shadowOf(activity).receiveResult(screen, Activity.RESULT_OK, screen);
        // The expected report is status 0, then the auth code, email and id token, each taken from
        // the answer's extras.
        assertEquals("[nativeOnAuthResult(0, " + screen.getStringExtra(GoogleSignInApi.EXTRA_SERVER_AUTH_CODE)
                + ", player@localhost, " + screen.getStringExtra(GoogleSignInApi.EXTRA_ID_TOKEN) + ")]",
                Engine.log("nativeOnAuthResult").toString());
        // The id token is tied to the web client id passed in, here "web".
        assertTrue(screen.getStringExtra(GoogleSignInApi.EXTRA_ID_TOKEN).startsWith("token-web-"));

        Engine.calls.clear();
        // No web client id is needed when only the email is asked for. The auth code and id token
        // that were not asked for arrive as empty strings.
        assertTrue(request("", false, true, false));
        screen = shadowOf(activity).getNextStartedActivityForResult().intent;
        shadowOf(activity).receiveResult(screen, Activity.RESULT_OK, screen);
        assertEquals("[nativeOnAuthResult(0, , player@localhost, )]", Engine.log("nativeOnAuthResult").toString());
    }

    @Test
    public void requestRules() {
        // Asking for an auth code or an id token without a web client id is refused, whether the
        // id is empty or null, and no sign-in starts.
        assertFalse(request("", true, false, false));
        assertFalse(request(null, false, false, true));
        assertNull(shadowOf(activity).getNextStartedActivityForResult());
        assertTrue(request("web", true, false, false));
        // A second request while one is pending is refused, so only one sign-in screen was
        // started.
        assertFalse(request("web", true, false, false));
        assertNotNull(shadowOf(activity).getNextStartedActivityForResult());
        assertNull(shadowOf(activity).getNextStartedActivityForResult());
    }

    @Test
    public void cancelFailsAndInProgressKeepsPending() {
        assertTrue(request("web", true, false, false));
        Intent screen = shadowOf(activity).getNextStartedActivityForResult().intent;
        // A cancelled sign-in still answers the engine, with 12500 and three empty strings, and
        // frees the slot for the next request.
        shadowOf(activity).receiveResult(screen, Activity.RESULT_CANCELED, null);
        assertEquals("[nativeOnAuthResult(12500, , , )]", Engine.log("nativeOnAuthResult").toString());

        Engine.calls.clear();
        assertTrue(request("web", true, false, false));
        screen = shadowOf(activity).getNextStartedActivityForResult().intent;
        // An answer carrying status 12502 reaches the engine with nothing and leaves the request
        // pending, so the next request is refused.
        shadowOf(activity).receiveResult(screen, Activity.RESULT_OK,
                new Intent(screen).putExtra(GoogleSignInApi.EXTRA_STATUS, 12502));
        assertTrue(Engine.log("nativeOnAuthResult").isEmpty());
        assertFalse(request("web", true, false, false));
    }

    @Test
    public void signOutDropsPendingAndDisconnects() {
        assertTrue(request("web", true, false, false));
        // The fragment's client is read by reflection so the test can watch signOut disconnect it.
        GoogleApiClient client = ReflectionHelpers.getField(
                activity.getFragmentManager().findFragmentByTag("gpg.AuthTokenSupport"), "mGoogleApiClient");
        assertTrue(client.isConnected());
        // signOut also drops the pending request, so an identical request is accepted right away.
        AuthHelperFragment.signOut();
        assertFalse(client.isConnected());
        assertTrue(request("web", true, false, false));
        AuthHelperFragment.signOut();

        ActivityController<CommonActivity> controller = Robolectric.buildActivity(CommonActivity.class).setup();
        assertTrue(AuthHelperFragment.makeRequest(controller.get(), "web", true, false, false, false, false, null, null));
        shadowOf(Looper.getMainLooper()).idle();
        // After recreate, the fragment found by tag belongs to the new activity and its client is
        // connected. The static signOut still reaches and disconnects it.
        controller.recreate();
        client = ReflectionHelpers.getField(
                controller.get().getFragmentManager().findFragmentByTag("gpg.AuthTokenSupport"), "mGoogleApiClient");
        assertTrue(client.isConnected());
        AuthHelperFragment.signOut();
        assertFalse(client.isConnected());
    }
}
