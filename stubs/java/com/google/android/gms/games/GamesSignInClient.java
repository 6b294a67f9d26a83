// Stand-in for Play Games (a sign-in and game service, not served here).
package com.google.android.gms.games;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import java.util.UUID;

public final class GamesSignInClient {
    private final LocalPlayer player;

    GamesSignInClient(LocalPlayer player) {
        this.player = player;
    }

    public Task<AuthenticationResult> isAuthenticated() {
        return Tasks.forResult(new AuthenticationResult(player.authenticated));
    }

    public Task<AuthenticationResult> signIn() {
        if (!player.signInSucceeds)
            return Tasks.forException(new IllegalStateException("Sign-in refused"));
        player.authenticated = true;
        return Tasks.forResult(new AuthenticationResult(true));
    }

    /** A new server auth code for a web client id; an empty id is refused. */
    public Task<String> requestServerSideAccess(String serverClientId, boolean forceRefreshToken) {
        if (serverClientId == null || serverClientId.isEmpty())
            return Tasks.forException(new IllegalArgumentException("No web client id"));
        return Tasks.forResult("auth-" + UUID.randomUUID());
    }
}
