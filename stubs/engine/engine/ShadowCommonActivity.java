// Part of the engine's stand-in: CommonActivity's native calls.
package engine;

import android.app.Activity;
import android.content.Intent;

import com.brararia.sige.CommonActivity;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

@Implements(CommonActivity.class)
public class ShadowCommonActivity extends ShadowNativeActivity {
    @Implementation
    protected static void nativeOnActivityResult(Activity activity, int requestCode, int resultCode, Intent data) {
        Engine.record("nativeOnActivityResult", requestCode, resultCode, data);
    }
}
