// Stand-in for androidx's ActivityResultContract.SynchronousResult, under the name the app shipped it with.
package unnamed;

public final class SynchronousResult<T> {
    public final T value;

    public SynchronousResult(T value) {
        this.value = value;
    }
}
