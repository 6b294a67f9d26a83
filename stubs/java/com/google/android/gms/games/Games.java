// Stand-in for Play Games' client API (a sign-in and game service, not served here).
package com.google.android.gms.games;

import com.google.android.gms.common.api.Api;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.Scope;

public final class Games {
    public static final Api<Void> API = new Api<>("Games.API");
    public static final Scope SCOPE_GAMES_LITE = new Scope("https://www.googleapis.com/auth/games_lite");

    private Games() {}

    public static void signOut(GoogleApiClient client) {
        // This only checks the connection, whereas the real method returns a
        // PendingResult<Status>.
        if (!client.isConnected())
            throw new IllegalStateException("GoogleApiClient is not connected");
    }
}
