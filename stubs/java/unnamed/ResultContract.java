// Stand-in for androidx's ActivityResultContract, under the name the app shipped it with.
package unnamed;

import android.content.Context;
import android.content.Intent;

public abstract class ResultContract<I, O> {
    public abstract Intent createIntent(Context context, I input);

    /** A contract that can answer without launching anything returns its result here. */
    public SynchronousResult<O> getSynchronousResult(Context context, I input) {
        return null;
    }

    public abstract O parseResult(int resultCode, Intent intent);
}
