/*
 * A fragment with no view that runs one Google sign-in at a time for native code and returns the
 * server auth code, email and ID token through nativeOnAuthResult. makeRequest builds a
 * TokenRequest and adds the fragment under FRAGMENT_TAG when none exists. It then stores the
 * request in the static pendingTokenRequest under lock, and refuses a second request while one is
 * pending. processRequest attaches a result callback to the request's pending result, builds a
 * GoogleApiClient from the request's flags and launches the sign-in intent. onActivityResult then
 * copies the account data into the request and sets its status. processRequest runs from onAttach,
 * from onResume, or directly from makeRequest when the fragment already exists; shouldResume stops
 * onAttach and the onResume after it from both running it.
 */
package com.brararia.google.common;

import android.app.Activity;
import android.app.Fragment;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.content.Context;
import android.content.Intent;

import com.google.android.gms.auth.api.Auth;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.google.android.gms.auth.api.signin.GoogleSignInResult;
import com.google.android.gms.auth.api.signin.GoogleSignInStatusCodes;
import com.google.android.gms.common.api.CommonStatusCodes;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.common.api.ResultCallback;
import com.google.android.gms.common.api.Scope;
import com.google.android.gms.games.Games;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class AuthHelperFragment extends Fragment
{
    private final static Logger LOG = LoggerFactory.getLogger(AuthHelperFragment.class);

    /**
     * Lets makeRequest find an existing instance instead of adding a second one.
     */
    private static final String FRAGMENT_TAG = "gpg.AuthTokenSupport";
    /**
     * Matched in onActivityResult to pick out the sign-in activity's result.
     */
    private static final int RC_ACCT = 9002;
    /**
     * Guards only pendingTokenRequest. helperFragment and shouldResume are read and written
     * without it.
     */
    private static final Object lock = new Object();

    /**
     * Holds at most one request. It is cleared by signOut, by buildClient on a missing web client
     * ID, and when onActivityResult takes the result. A request that is still in progress is left
     * in place.
     */
    private static TokenRequest pendingTokenRequest;
    /**
     * The instance that attached last, or the first that resumed. signOut uses it.
     */
    private static AuthHelperFragment helperFragment;
    /**
     * False only between onAttach and the next onResume.
     */
    private static boolean shouldResume = true;
    private GoogleApiClient mGoogleApiClient;

    /**
     * Holds the requested sign-in options together with the pending result that the callback in
     * processRequest is attached to.
     */
    private static class TokenRequest
    {
        private String webClientId;
        private String accountName;
        private String[] scopes;
        private boolean doAuthCode;
        private boolean forceRefresh;
        private boolean doEmail;
        private boolean doIdToken;
        private boolean hidePopups;
        private TokenPendingResult pendingResponse = new TokenPendingResult();

        public TokenRequest(String webClientId, boolean doAuthCode,
                            boolean forceRefresh, boolean doEmail,
                            boolean doIdToken, boolean hidePopups, String accountName, String[] pScopes)
        {
            this.webClientId = webClientId;
            this.doAuthCode = doAuthCode;
            this.forceRefresh = forceRefresh;
            this.doEmail = doEmail;
            this.doIdToken = doIdToken;
            this.hidePopups = hidePopups;
            this.accountName = accountName;
            // The scopes are copied so later changes to the caller's array do not affect the
            // request. An empty array is stored as null, which buildClient treats as no extra
            // scopes.
            if (pScopes != null && pScopes.length > 0) {
                this.scopes = new String[pScopes.length];
                System.arraycopy(pScopes, 0, this.scopes, 0, pScopes.length);
            } else {
                this.scopes = null;
            }
        }

        public void cancel()
        {
            pendingResponse.cancel();
        }

        public String getAuthCode()
        {
            return pendingResponse.result.getAuthCode();
        }

        public String getEmail()
        {
            return pendingResponse.result.getEmail();
        }

        public boolean getForceRefresh()
        {
            return forceRefresh;
        }

        public String getIdToken()
        {
            return pendingResponse.result.getIdToken();
        }

        public PendingResult<TokenResult> getPendingResponse()
        {
            return pendingResponse;
        }

        public String getWebClientId()
        {
            // A null ID is returned as an empty string, so callers can test isEmpty without a null
            // check.
            return (webClientId == null) ? "" : webClientId;
        }

        /**
         * Only an auth code or an ID token needs a web client ID. For example, doEmail true with
         * webClientId null is valid, while doAuthCode true with an empty ID is rejected.
         */
        public boolean isValid()
        {
            if (webClientId == null || webClientId.isEmpty())
            {
                if (doAuthCode)
                {
                    LOG.error("Invalid configuration, auth code requires " +
                            "web client id");
                    return false;
                }
                else if (doIdToken)
                {
                    LOG.error("Invalid configuration, id token requires " +
                            "web client id");
                    return false;
                }
            }
            return true;
        }

        public void setAuthCode(String code)
        {
            pendingResponse.setAuthCode(code);
        }

        public void setEmail(String email)
        {
            pendingResponse.setEmail(email);
        }

        public void setIdToken(String token)
        {
            pendingResponse.setIdToken(token);
        }

        public void setResult(int result)
        {
            pendingResponse.setStatus(result);
        }

        public String toString()
        {
            // Gives a short log form such as the hash in hex followed by "(a:true e:false
            // i:true)".
            return Integer.toHexString(hashCode()) + " (a:" + doAuthCode
                    + " e:" + doEmail + " i:" + doIdToken + ")";
        }
    }

    /**
     * Starts from DEFAULT_GAMES_SIGN_IN and adds only what the request asks for. If a web client
     * ID is missing, it sets DEVELOPER_ERROR, clears the pending request and returns without
     * touching mGoogleApiClient.
     */
    private void buildClient(TokenRequest request)
    {
        GoogleSignInOptions.Builder builder =
                new GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_GAMES_SIGN_IN);

        if (request.doAuthCode)
        {
            if (request.getWebClientId().isEmpty())
            {
                LOG.error("Web client ID is needed for Auth Code");
                request.setResult(CommonStatusCodes.DEVELOPER_ERROR);
                synchronized (lock)
                {
                    pendingTokenRequest = null;
                }
                return;
            }
            builder.requestServerAuthCode(request.getWebClientId(), request.getForceRefresh());

        }
        if (request.doEmail)
        {
            builder.requestEmail();
        }
        if (request.doIdToken)
        {
            if (request.getWebClientId().isEmpty())
            {
                LOG.error("Web client ID is needed for ID Token");
                request.setResult(CommonStatusCodes.DEVELOPER_ERROR);
                synchronized (lock)
                {
                    pendingTokenRequest = null;
                }
                return;
            }
            builder.requestIdToken(request.getWebClientId());
        }

        if (request.scopes != null)
        {
            for (String s : request.scopes) {
                builder.requestScopes(new Scope(s));
            }
        }

        if (request.accountName != null)
        {
            builder.setAccountName(request.accountName);
        }

        GoogleSignInOptions gso = builder.build();

        // The old client is disconnected before it is replaced, so a fragment never keeps two
        // connected clients.
        if (mGoogleApiClient != null)
        {
            mGoogleApiClient.disconnect();
        }
        mGoogleApiClient = new GoogleApiClient.Builder(getActivity())
                .addScope(Games.SCOPE_GAMES_LITE)
                .addApi(Games.API)
                .addApi(Auth.GOOGLE_SIGN_IN_API, gso)
                .build();

        // Optional sign-in mode lets the client connect without a signed-in user. The sign-in
        // itself comes from the intent processRequest launches.
        mGoogleApiClient.connect(GoogleApiClient.SIGN_IN_MODE_OPTIONAL);
    }

    /**
     * Returns true once the request is stored as pending. It returns false if the fragment cannot
     * be added, if the request is invalid, or if another request is pending. The fragment is added
     * before validation, so it stays added even when the request is refused.
     */
    public static boolean makeRequest(Activity activity, String webClientId,
                                      boolean doAuthCode, boolean forceRefresh,
                                      boolean doEmail, boolean doIdToken,
                                      boolean hidePopups, String accountName, String[] scopes)
    {
        TokenRequest request = new TokenRequest(webClientId, doAuthCode,
                forceRefresh, doEmail, doIdToken, hidePopups, accountName, scopes);

        boolean newlyCreated = false;

        FragmentManager manager = activity.getFragmentManager();
        AuthHelperFragment fragment = (AuthHelperFragment) manager
                .findFragmentByTag(FRAGMENT_TAG);
        if (fragment == null)
        {
            try
            {
                fragment = new AuthHelperFragment();
                FragmentTransaction fragtrans = manager.beginTransaction();
                fragtrans.add(fragment, FRAGMENT_TAG);
                // The commit is asynchronous, so a new fragment attaches after this method has
                // stored the request below, and its onAttach does the processing.
                fragtrans.commit();
                newlyCreated = true;
            }
            catch (Throwable e)
            {
                LOG.error("Cannot launch token fragment: {}", e.getMessage(), e);
                return false;
            }
        }

        if (request.isValid())
        {
            synchronized (lock)
            {
                // The check and the store happen under one lock, so two callers cannot both
                // install a request.
                if (pendingTokenRequest != null)
                {
                    LOG.warn("There is already a pending auth request!");
                    return false;
                }
                pendingTokenRequest = request;
            }

            // if this is not a new instance of the fragment we won't get
            // onResume called, so call the process method here too
            if (!newlyCreated)
            {
                fragment.processRequest();
            }

            return true;
        }

        LOG.error("The request is not valid.");
        return false;
    }

    private static native void nativeOnAuthResult(int result, String token, String email, String idToken);

    /**
     * Reads the pending request without clearing it; onActivityResult clears it. The result is
     * delivered before the fragment resumes, so the onResume after sign-in usually finds no
     * request and returns early.
     */
    private void processRequest()
    {
        LOG.debug("processRequest()");

        TokenRequest request = null;
        synchronized (lock)
        {
            request = pendingTokenRequest;
        }

        if (request == null)
        {
            LOG.warn("No pending configuration, returning");
            return;
        }

        // The callback is attached before buildClient, so a DEVELOPER_ERROR status that
        // buildClient sets lands on a result that already has it.
        request.getPendingResponse().setResultCallback(
                new ResultCallback<TokenResult>()
                {
                    @Override
                    public void onResult(TokenResult result)
                    {
                        LOG.debug("Got token result");
                        nativeOnAuthResult(result.getStatusCode(),
                                result.getAuthCode(), result.getEmail(),
                                result.getIdToken());
                    }
                });

        buildClient(request);

        // Reached when buildClient returned early and no earlier client exists.
        if (mGoogleApiClient == null) {
            throw new IllegalStateException("client is null!");
        }

        Intent intent = Auth.GoogleSignInApi.getSignInIntent(mGoogleApiClient);
        startActivityForResult(intent, RC_ACCT);
    }

    /**
     * Signs out of Games and Google sign-in only when the Games API is connected. It always
     * disconnects and drops the client, so the next processRequest builds a new one.
     */
    private void reset()
     {
        if (mGoogleApiClient != null)
        {
            if (mGoogleApiClient.hasConnectedApi(Games.API))
            {
                Games.signOut(mGoogleApiClient);
                Auth.GoogleSignInApi.signOut(mGoogleApiClient);
            }
            mGoogleApiClient.disconnect();
            mGoogleApiClient = null;
        }
    }

    /**
     * Clears any pending request, then resets the last fragment that attached or resumed. If there
     * is none yet, only the request is cleared.
     */
    public static void signOut()
    {
        synchronized (lock)
        {
            pendingTokenRequest = null;
        }
        if (helperFragment != null) {
            // make sure the GoogleApiClient is disconnected
            helperFragment.reset();
        }
    }

    /**
     * The framework needs a public no-argument constructor to recreate the fragment.
     */
    public AuthHelperFragment()
    {
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        if (requestCode == RC_ACCT)
        {
            LOG.debug("onActivityResult SignIn API. result == {}", resultCode);

            GoogleSignInResult result = Auth.GoogleSignInApi.getSignInResultFromIntent(data);

            // Failure goes straight to native code with empty strings, and the request is dropped.
            if (result == null)
            {
                LOG.warn("GoogleSignInResult result is null, can't return result!");
                synchronized (lock)
                {
                    pendingTokenRequest = null;
                }
                nativeOnAuthResult(GoogleSignInStatusCodes.SIGN_IN_FAILED,"", "", "");
                return;
            }

            // Only the status code decides what happens next. resultCode is only logged.
            int lastresult = result.getStatus().getStatusCode();
            LOG.debug("Get auth code = {}", lastresult);

            // The request stays pending and nothing reaches native code. Because onResume follows
            // this result, processRequest runs again and relaunches the sign-in.
            if (lastresult == GoogleSignInStatusCodes.SIGN_IN_CURRENTLY_IN_PROGRESS)
            {
                LOG.warn("Sign In progress!!!");
                return;
            }

            LOG.debug("Get auth code: status message: '{}'", result.getStatus().getStatusMessage());

            // The request is taken and cleared in one locked step, so a new makeRequest is
            // accepted from here on.
            TokenRequest request = null;
            synchronized (lock)
            {
                request = pendingTokenRequest;
                pendingTokenRequest = null;
            }

            GoogleSignInAccount acct = result.getSignInAccount();

            if (request != null)
            {
                // With no account, only the status is set and the auth code, email and ID token
                // are left unset.
                if (acct != null)
                {
                    request.setAuthCode(acct.getServerAuthCode());
                    request.setEmail(acct.getEmail());
                    request.setIdToken(acct.getIdToken());
                }
                request.setResult(result.getStatus().getStatusCode());
            }
            else
            {
                LOG.warn("Pending request is null, can't return result!");
            }
        }
        else
        {
            super.onActivityResult(requestCode, resultCode, data);
        }
    }

    @Override
    public void onAttach(Context activity)
    {
        super.onAttach(activity);
        // processRequest needs an activity to build the client, so it runs only when one is
        // attached.
        if (getActivity() != null)
        {
            LOG.debug("onAttach()");

            // the request is processed here, so the following onResume is skipped
            // to prevent initializing Google Api Client two times
            helperFragment = this;
            shouldResume = false;
            processRequest();
        }
    }

    @Override
    public void onResume()
    {
        LOG.debug("onResume()");

        super.onResume();

        // For a new fragment, onAttach processes the request and sets the flag false. The first
        // onResume sets it back to true and returns. Later resumes process normally.
        if (shouldResume == false) {
            LOG.debug("Skip resume after attach...");
            shouldResume = true;
            return;
        }
        if (helperFragment == null)
        {
            helperFragment = this;
        }
        LOG.debug("onResume()");
        processRequest();
    }

    @Override
    public void onStart()
    {
        super.onStart();
        // onStart reconnects and onStop disconnects, which ties an existing client to the
        // fragment's lifecycle.
        if (mGoogleApiClient != null)
        {
            mGoogleApiClient.connect(GoogleApiClient.SIGN_IN_MODE_OPTIONAL);
        }
    }

    @Override
    public void onStop()
    {
        try {
            LOG.debug("onStop()");
            super.onStop();

            if (mGoogleApiClient != null && mGoogleApiClient.isConnected())
            {
                mGoogleApiClient.disconnect();
            }
        } catch(NullPointerException e) {
            LOG.error("NullPointerException onStop");
        }
    }
}
