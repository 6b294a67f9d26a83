package unnamed;

import com.brararia.google.common.PlayGamesManager;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;

/**
 * Hands a completed Play Games task to the PlayGamesManager handler that its kind names.
 */
@SuppressWarnings({"rawtypes", "unchecked"})
public class ManagerCompleteListener implements OnCompleteListener {
    private final PlayGamesManager sender;
    private final int kind;

    public ManagerCompleteListener(PlayGamesManager sender, int kind) {
        this.sender = sender;
        this.kind = kind;
    }

    @Override
    public void onComplete(Task task) {
        switch (kind) {
            case 0: PlayGamesManager.handleLoginResult(sender, task); break;
            case 1: PlayGamesManager.handleLoginAuthResult(sender, task); break;
            case 2: PlayGamesManager.handleSelfFetchResult(sender, task); break;
            case 3: PlayGamesManager.handleAchievementStepResult(sender, task); break;
            case 4: PlayGamesManager.handleAchievementsResult(sender, task); break;
            case 5: PlayGamesManager.handleGlobalLeaderboardResult(sender, task); break;
            case 6: PlayGamesManager.handleLeaderboardResult(sender, task); break;
        }
    }
}
