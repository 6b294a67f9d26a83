// Stand-in for Play Games (a sign-in and game service, not served here).
package com.google.android.gms.games.leaderboard;

public final class LeaderboardScore {
    private final long rank;

    public LeaderboardScore(long rank) {
        this.rank = rank;
    }

    public long getRank() {
        return rank;
    }
}
