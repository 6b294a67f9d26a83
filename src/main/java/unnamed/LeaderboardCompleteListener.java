package unnamed;

import com.brararia.google.common.PlayGamesManager;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;

/**
 * Hands a completed leaderboard task, with its leaderboard, to the PlayGamesManager handler that
 * its kind names.
 */
@SuppressWarnings({"rawtypes", "unchecked"})
public class LeaderboardCompleteListener implements OnCompleteListener {
    private final PlayGamesManager sender;
    private final String leaderboard;
    private final int kind;

    public LeaderboardCompleteListener(PlayGamesManager sender, String leaderboard, int kind) {
        this.sender = sender;
        this.leaderboard = leaderboard;
        this.kind = kind;
    }

    @Override
    public void onComplete(Task task) {
        switch (kind) {
            case 0: PlayGamesManager.handleSubmitScoresResult(sender, leaderboard, task); break;
            case 1: PlayGamesManager.handleScoresSummaryResult(sender, leaderboard, task); break;
        }
    }
}
