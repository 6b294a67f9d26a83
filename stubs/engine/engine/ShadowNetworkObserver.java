// Part of the engine's stand-in: NetworkObserver's native call.
package engine;

import com.brararia.sige.NetworkObserver;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowBroadcastReceiver;

@Implements(NetworkObserver.class)
public class ShadowNetworkObserver extends ShadowBroadcastReceiver {
    @Implementation
    protected static void updateNetworkStatus(int statusType) {
        Engine.record("updateNetworkStatus", statusType);
    }
}
