// Part of the engine's stand-in: the licence checker's native calls.
package engine;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

@Implements(className = "com.brararia.licensing.LicenseChecker")
public class ShadowLicenseChecker {
    @Implementation
    protected static void nativeApplicationError(String error) {
        Engine.record("nativeApplicationError", error);
    }

    @Implementation
    protected static void nativeLicenceAllow() {
        Engine.record("nativeLicenceAllow");
    }

    @Implementation
    protected static void nativeLicenceDisallow() {
        Engine.record("nativeLicenceDisallow");
    }
}
