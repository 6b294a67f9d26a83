// Stand-in for androidx's Lifecycle, under the name the app shipped it with.
package unnamed;

public abstract class LifecycleBase {
    public abstract LifecycleState getCurrentState();
}
