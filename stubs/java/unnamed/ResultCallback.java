// Stand-in for androidx's ActivityResultCallback, under the name the app shipped it with.
package unnamed;

public interface ResultCallback<O> {
    void onActivityResult(O result);
}
