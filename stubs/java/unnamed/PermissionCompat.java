// Stand-in for androidx's ActivityCompat/ContextCompat permission calls, under the name the app
// shipped them with; each hands on to Android's own call.
package unnamed;

import android.app.Activity;
import android.content.Context;
import android.os.Process;

public final class PermissionCompat {
    private PermissionCompat() {}

    public static int checkSelfPermission(Context context, String permission) {
        return context.checkPermission(permission, Process.myPid(), Process.myUid());
    }

    public static boolean shouldShowRequestPermissionRationale(Activity activity, String permission) {
        return activity.shouldShowRequestPermissionRationale(permission);
    }

    public static void requestPermissions(Activity activity, String[] permissions, int requestCode) {
        activity.requestPermissions(permissions, requestCode);
    }
}
