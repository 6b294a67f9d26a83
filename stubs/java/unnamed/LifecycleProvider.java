// Stand-in for androidx's LifecycleOwner, under the name the app shipped it with.
package unnamed;

public interface LifecycleProvider {
    LifecycleBase getLifecycle();
}
