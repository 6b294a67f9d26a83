// Part of the engine's stand-in: AuthHelperFragment's native call.
package engine;

import com.brararia.google.common.AuthHelperFragment;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

@Implements(AuthHelperFragment.class)
public class ShadowAuthHelperFragment {
    @Implementation
    protected static void nativeOnAuthResult(int result, String token, String email, String idToken) {
        Engine.record("nativeOnAuthResult", result, token, email, idToken);
    }
}
