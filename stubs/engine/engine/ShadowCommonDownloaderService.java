// Part of the engine's stand-in: CommonDownloaderService's native calls, answered from the run's
// settings "salt" and "base64PublicKey".
package engine;

import com.brararia.google.common.CommonDownloaderService;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowService;

@Implements(CommonDownloaderService.class)
public class ShadowCommonDownloaderService extends ShadowService {
    @Implementation
    protected static byte[] salt() {
        Engine.record("salt");
        return Engine.setting("salt", new byte[20]);
    }

    @Implementation
    protected static String base64PublicKey() {
        Engine.record("base64PublicKey");
        return Engine.setting("base64PublicKey", "");
    }
}
