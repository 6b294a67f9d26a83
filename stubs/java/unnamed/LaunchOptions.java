// Stand-in for androidx's ActivityOptionsCompat, under the name the app shipped it with.
package unnamed;

public class LaunchOptions {
}
