// The start: runs the app under Robolectric from its manifest, as Android would start it, and
// prints what the engine sees. An example beside the engine's stand-in, not one of the tests:
//   mvn -q test -Dtest=AppStart -Dsurefire.failIfNoSpecifiedTests=false
package engine;

import android.content.Context;
import android.content.Intent;

import com.brararia.as.GameApplication;
import com.brararia.sige.CommonActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class AppStart {
    @Test
    public void start() throws Exception {
        Context app = GameApplication.getContext();
        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        Class<? extends CommonActivity> launcher =
                Class.forName(launch.getComponent().getClassName()).asSubclass(CommonActivity.class);
        CommonActivity activity = Robolectric.buildActivity(launcher, launch).setup().get();
        System.out.println("context:   " + GameApplication.getContext());
        System.out.println("activity:  " + activity);
        System.out.println("version:   " + activity.getVersion() + " (" + activity.getVersionCode() + ")");
        System.out.println("lifecycle: " + activity.getLifecycle().getCurrentState());
        System.out.println("engine:    " + Engine.log());
    }
}
