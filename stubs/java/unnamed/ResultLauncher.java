// Stand-in for androidx's ActivityResultLauncher, under the name the app shipped it with.
package unnamed;

public interface ResultLauncher<I> {
    void launch(I input);
}
