// Part of the engine's stand-in: PlayGamesManager's native calls.
package engine;

import com.brararia.google.common.PlayGamesManager;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

@Implements(PlayGamesManager.class)
public class ShadowPlayGamesManager {
    @Implementation
    protected static void loginStarted() {
        Engine.record("loginStarted");
    }

    @Implementation
    protected static void loginFinished(int result) {
        Engine.record("loginFinished", result);
    }

    @Implementation
    protected static void serverTokenReady(String token) {
        Engine.record("serverTokenReady", token);
    }

    @Implementation
    protected static void scoreSummaryReady(String leaderboard, int place) {
        Engine.record("scoreSummaryReady", leaderboard, place);
    }
}
