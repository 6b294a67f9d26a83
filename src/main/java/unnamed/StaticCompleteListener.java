package unnamed;

import com.brararia.google.common.PlayGamesManager;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;

/**
 * Hands a completed task to the static handler that its kind names.
 */
@SuppressWarnings({"rawtypes", "unchecked"})
public class StaticCompleteListener implements OnCompleteListener {
    private final int kind;

    public StaticCompleteListener(int kind) {
        this.kind = kind;
    }

    @Override
    public void onComplete(Task task) {
        switch (kind) {
            case 25: PlayGamesManager.handleServerTokenResult(task); break;
        }
    }
}
