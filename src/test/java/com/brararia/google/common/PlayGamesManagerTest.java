/*
 * Checks PlayGamesManager against a stub LocalPlayer bound to the activity. The tests change the
 * player's id, authenticated and signInSucceeds fields, then read the manager's reports from
 * Engine's log and the screens it starts. They cover login and its outcomes, server auth tokens,
 * achievement steps, leaderboard scores, and the achievement and leaderboard screens.
 */
package com.brararia.google.common;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.brararia.sige.CommonActivity;
import com.google.android.gms.games.LocalPlayer;

import engine.Engine;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

@RunWith(RobolectricTestRunner.class)
public class PlayGamesManagerTest {
    private final CommonActivity activity = Robolectric.buildActivity(CommonActivity.class).setup().get();
    private final PlayGamesManager manager = new PlayGamesManager(activity);
    /**
     * This is the same stub the manager uses for this activity, as the steps check shows, so
     * changing its fields steers the next call.
     */
    private final LocalPlayer player = LocalPlayer.of(activity);

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Clears the log first and idles before reading, so the returned string holds only this
     * login's reports.
     */
    private String loginOnce() {
        Engine.calls.clear();
        manager.login();
        idle();
        return Engine.log().toString();
    }

    @Test
    public void loginGivesPlayerId() {
        player.id = "player-1";
        assertEquals("[loginStarted(), loginFinished(0)]", loginOnce());
        assertEquals("player-1", manager.selfId());
    }

    @Test
    public void loginRules() {
        player.id = "player-1";
        // Two logins before idling produce a single loginStarted and loginFinished pair.
        manager.login();
        manager.login();
        idle();
        assertEquals("[loginStarted(), loginFinished(0)]", Engine.log("loginStarted", "loginFinished").toString());

        // An unauthenticated player whose sign-in fails gives loginFinished(1).
        player.authenticated = false;
        player.signInSucceeds = false;
        assertEquals("[loginStarted(), loginFinished(1)]", loginOnce());
        player.signInSucceeds = true;
        // An empty player id also gives loginFinished(1). selfId keeps the id from the last
        // successful login until a new one succeeds.
        player.id = "";
        assertEquals("[loginStarted(), loginFinished(1)]", loginOnce());
        assertEquals("player-1", manager.selfId());
        player.id = "player-2";
        assertEquals("[loginStarted(), loginFinished(0)]", loginOnce());
        assertEquals("player-2", manager.selfId());
    }

    @Test
    public void serverTokenOrEmptyWhenRefused() {
        // A non-empty client id yields a token and an empty one yields serverTokenReady with no
        // argument. The log is not cleared here, so index 1 is taken to be the first token report.
        manager.getServerAuthToken("web-client");
        manager.getServerAuthToken("");
        idle();
        Object code = Engine.calls.get(1).args[0];
        assertTrue(((String) code).length() > 0);
        assertEquals("[serverTokenReady(" + code + "), serverTokenReady()]", Engine.log("serverTokenReady").toString());
    }

    @Test
    public void achievementStepsAndScreen() {
        // Submitting steps 3 and then 2 leaves 3, so the value is neither summed to 5 nor lowered
        // to 2.
        manager.submitAchievementStep("ach", 3);
        manager.submitAchievementStep("ach", 2);
        manager.showAchievements();
        idle();
        assertEquals(3, (int) player.steps.get("ach"));
        ShadowActivity.IntentForResult started = shadowOf(activity).getNextStartedActivityForResult();
        // Each screen is started with a fixed request code: 9006 here and 9004 for leaderboards.
        assertEquals(9006, started.requestCode);
        assertEquals("com.google.android.gms.games.VIEW_ACHIEVEMENTS", started.intent.getAction());
    }

    @Test
    public void leaderboardScoresRankAndScreens() {
        manager.fetchScoresSummary("board");
        idle();
        // No summary is reported while the board has no score. After 120 is submitted,
        // scoreSummaryReady reports the board with 1.
        assertNull(Engine.last("scoreSummaryReady"));
        manager.submitScores("board", 120);
        idle();
        assertEquals("[scoreSummaryReady(board, 1)]", Engine.log("scoreSummaryReady").toString());

        // An empty id opens the list of all leaderboards; a named id opens that board through the
        // LEADERBOARD_ID extra.
        manager.showLeaderboard("");
        manager.showLeaderboard("board");
        idle();
        // The last started comes first.
        ShadowActivity.IntentForResult one = shadowOf(activity).getNextStartedActivityForResult();
        ShadowActivity.IntentForResult all = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(9004, all.requestCode);
        assertEquals("com.google.android.gms.games.VIEW_LEADERBOARDS", all.intent.getAction());
        assertEquals(9004, one.requestCode);
        assertEquals("board", one.intent.getStringExtra("com.google.android.gms.games.LEADERBOARD_ID"));
    }
}
