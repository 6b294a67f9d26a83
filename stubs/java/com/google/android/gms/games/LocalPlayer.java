// Stand-in for Play Games (a sign-in and game service, not served here): the one local player of
// an app, kept in memory. A run sets its id and whether a sign-in succeeds; it is not
// authenticated until a sign-in succeeds.
package com.google.android.gms.games;

import android.content.Context;

import java.util.HashMap;
import java.util.Map;
import java.util.WeakHashMap;

public final class LocalPlayer {
    private static final Map<Context, LocalPlayer> players = new WeakHashMap<>();

    public String id = "";
    public boolean signInSucceeds = true;
    public boolean authenticated;
    /** The highest steps set, by achievement id. */
    public final Map<String, Integer> steps = new HashMap<>();
    /** The best score submitted, by leaderboard id. */
    public final Map<String, Long> bestScores = new HashMap<>();

    private LocalPlayer() {}

    public static synchronized LocalPlayer of(Context context) {
        return players.computeIfAbsent(context.getApplicationContext(), c -> new LocalPlayer());
    }
}
