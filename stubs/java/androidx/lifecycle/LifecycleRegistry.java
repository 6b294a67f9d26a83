// Stand-in for androidx's LifecycleRegistry: holds the state its provider moves it to.
package androidx.lifecycle;

import unnamed.LifecycleBase;
import unnamed.LifecycleProvider;
import unnamed.LifecycleState;

public class LifecycleRegistry extends LifecycleBase {
    private LifecycleState state = LifecycleState.INITIALIZED;

    public LifecycleRegistry(LifecycleProvider provider) {
        // The provider is the activity itself; nothing here calls back into it.
    }

    /** Moves the lifecycle to the given state. */
    public void g(LifecycleState next) {
        state = next;
    }

    @Override
    public LifecycleState getCurrentState() {
        return state;
    }
}
