// Stand-in for Play Games (a sign-in and game service, not served here).
package com.google.android.gms.games;

import android.content.Intent;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

public final class AchievementsClient {
    private final LocalPlayer player;

    AchievementsClient(LocalPlayer player) {
        this.player = player;
    }

    /** Keeps the highest steps set; answers whether they grew. */
    public Task<Boolean> setStepsImmediate(String id, int numSteps) {
        Integer old = player.steps.get(id);
        boolean grew = old == null || numSteps > old;
        if (grew)
            player.steps.put(id, numSteps);
        return Tasks.forResult(grew);
    }

    public Task<Intent> getAchievementsIntent() {
        return Tasks.forResult(new Intent("com.google.android.gms.games.VIEW_ACHIEVEMENTS"));
    }
}
