// Stand-in for Google sign-in (served only as an AAR): one local account. The sign-in intent
// carries what the options asked: a new server auth code and id token for the web client id, and
// the account's email (the account name asked for, or the local account's). A run plays the
// sign-in screen by handing that intent back as the result (with EXTRA_STATUS changed, if it
// likes), or no data for a cancel.
package com.google.android.gms.auth.api.signin;

import android.content.Intent;

import com.google.android.gms.auth.api.Auth;
import com.google.android.gms.common.api.CommonStatusCodes;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.Status;

import java.util.UUID;

/**
 * This is a final class here, whereas in Play services GoogleSignInApi is an interface.
 */
public final class GoogleSignInApi {
    public static final String ACTION_SIGN_IN = "com.google.android.gms.auth.GOOGLE_SIGN_IN";
    public static final String EXTRA_STATUS = "status";
    public static final String EXTRA_SERVER_AUTH_CODE = "serverAuthCode";
    public static final String EXTRA_EMAIL = "email";
    public static final String EXTRA_ID_TOKEN = "idToken";
    public static final String LOCAL_ACCOUNT = "player@localhost";

    public Intent getSignInIntent(GoogleApiClient client) {
        GoogleSignInOptions options = client.options(Auth.GOOGLE_SIGN_IN_API);
        Intent intent = new Intent(ACTION_SIGN_IN).putExtra(EXTRA_STATUS, CommonStatusCodes.SUCCESS);
        if (options.serverAuthCodeRequested)
            intent.putExtra(EXTRA_SERVER_AUTH_CODE, "code-" + options.serverClientId + "-" + UUID.randomUUID());
        if (options.emailRequested)
            intent.putExtra(EXTRA_EMAIL, options.accountName != null ? options.accountName : LOCAL_ACCOUNT);
        if (options.idTokenRequested)
            intent.putExtra(EXTRA_ID_TOKEN, "token-" + options.serverClientId + "-" + UUID.randomUUID());
        return intent;
    }

    /** Null for no data. */
    public GoogleSignInResult getSignInResultFromIntent(Intent data) {
        if (data == null)
            return null;
        Status status = new Status(data.getIntExtra(EXTRA_STATUS, GoogleSignInStatusCodes.SIGN_IN_FAILED));
        GoogleSignInAccount account = status.getStatusCode() != CommonStatusCodes.SUCCESS ? null
                : new GoogleSignInAccount(data.getStringExtra(EXTRA_SERVER_AUTH_CODE),
                        data.getStringExtra(EXTRA_EMAIL), data.getStringExtra(EXTRA_ID_TOKEN));
        return new GoogleSignInResult(status, account);
    }

    /**
     * This only checks the connection and signs no one out, whereas Play services' signOut returns
     * a PendingResult<Status>.
     */
    public void signOut(GoogleApiClient client) {
        if (!client.isConnected())
            throw new IllegalStateException("GoogleApiClient is not connected");
    }
}
