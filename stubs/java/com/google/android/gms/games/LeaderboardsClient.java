// Stand-in for Play Games (a sign-in and game service, not served here). The local player is the
// only one, so its rank is 1 once it has a score.
package com.google.android.gms.games;

import android.content.Intent;

import com.google.android.gms.games.leaderboard.LeaderboardScore;
import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

public final class LeaderboardsClient {
    public static final String EXTRA_LEADERBOARD_ID = "com.google.android.gms.games.LEADERBOARD_ID";

    private final LocalPlayer player;

    LeaderboardsClient(LocalPlayer player) {
        this.player = player;
    }

    public Task<Intent> getAllLeaderboardsIntent() {
        return Tasks.forResult(new Intent("com.google.android.gms.games.VIEW_LEADERBOARDS"));
    }

    public Task<Intent> getLeaderboardIntent(String leaderboardId) {
        return Tasks.forResult(new Intent("com.google.android.gms.games.VIEW_LEADERBOARD_SCORES")
                .putExtra(EXTRA_LEADERBOARD_ID, leaderboardId));
    }

    /** No score yet gives no LeaderboardScore. */
    public Task<AnnotatedData<LeaderboardScore>> loadCurrentPlayerLeaderboardScore(String leaderboardId,
            int span, int leaderboardCollection) {
        // span and leaderboardCollection are ignored here, whereas Play Games loads the score for
        // that time span and collection.
        Long best = player.bestScores.get(leaderboardId);
        return Tasks.forResult(new AnnotatedData<>(best == null ? null : new LeaderboardScore(1)));
    }

    /** Keeps the best score. */
    public Task<Void> submitScoreImmediate(String leaderboardId, long score) {
        // Play Games answers with ScoreSubmissionData rather than null.
        player.bestScores.merge(leaderboardId, score, Math::max);
        return Tasks.forResult(null);
    }
}
