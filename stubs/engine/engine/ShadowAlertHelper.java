// Part of the engine's stand-in: AlertHelper's native call.
package engine;

import com.brararia.sige.AlertHelper;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

@Implements(AlertHelper.class)
public class ShadowAlertHelper {
    @Implementation
    protected static void dismissed() {
        Engine.record("dismissed");
    }
}
