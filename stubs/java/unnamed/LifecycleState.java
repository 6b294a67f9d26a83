// Stand-in for androidx's lifecycle state, under the name the app shipped it with.
package unnamed;

public enum LifecycleState {
    DESTROYED, INITIALIZED, CREATED, STARTED, RESUMED
}
