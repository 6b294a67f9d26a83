// Stand-in for Play Games (a sign-in and game service, not served here).
package com.google.android.gms.games;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

public final class PlayersClient {
    private final LocalPlayer player;

    PlayersClient(LocalPlayer player) {
        this.player = player;
    }

    public Task<String> getCurrentPlayerId() {
        if (!player.authenticated)
            return Tasks.forException(new IllegalStateException("Not signed in"));
        return Tasks.forResult(player.id);
    }
}
