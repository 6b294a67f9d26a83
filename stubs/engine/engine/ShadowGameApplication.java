// Part of the engine's stand-in: takes the place of the pdaprotect library, which is not loaded.
// Its onCreate does what the native one does for the Java side: it sets the instance.
package engine;

import com.brararia.as.GameApplication;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.util.ReflectionHelpers;

@Implements(GameApplication.class)
public class ShadowGameApplication extends ShadowApplication {
    @RealObject
    private GameApplication realApplication;

    /**
     * Empty, so Robolectric skips all of GameApplication's static initialization, and its static
     * fields keep Java defaults.
     */
    @Implementation
    protected static void __staticInitializer__() {
    }

    @Implementation
    protected void onCreate() {
        Engine.reset();
        ReflectionHelpers.setStaticField(GameApplication.class, "instance", realApplication);
        Engine.record("GameApplication.onCreate");
    }
}
