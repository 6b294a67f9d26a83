/*
 * Login is a chain of callbacks. login sets a guard flag, checks isAuthenticated, falls back to
 * signIn if needed, then fetches the current player id, and onSelfFetched reports the outcome
 * through loginFinished. The lock serializes access to the guard flag and the stored player id. A
 * score submission chains into a rank lookup that ends in scoreSummaryReady. A server token
 * request ends in serverTokenReady. The achievement and leaderboard screens are launched from the
 * activity once their intents arrive.
 */
package com.brararia.google.common;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;

import com.google.android.gms.games.AchievementsClient;
import com.google.android.gms.games.AnnotatedData;
import com.google.android.gms.games.AuthenticationResult;
import com.google.android.gms.games.GamesSignInClient;
import com.google.android.gms.games.LeaderboardsClient;
import com.google.android.gms.games.PlayGames;
import com.google.android.gms.games.PlayGamesSdk;
import com.google.android.gms.games.leaderboard.LeaderboardScore;
import com.google.android.gms.games.leaderboard.LeaderboardVariant;
import com.google.android.gms.tasks.Task;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Bridges Play Games sign-in, achievements and leaderboards to native code. Task completions come
 * back through listeners that call the static handle* methods, which forward to private instance
 * callbacks.
 */
public class PlayGamesManager
{
    private static final Logger LOG = LoggerFactory.getLogger(PlayGamesManager.class);

    /**
     * Request codes passed to startActivityForResult; both leaderboard screens, single and global,
     * share RC_LEADERBOARD_UI.
     */
    private final static int RC_ACHIEVEMENTS_UI = 9006;
    private final static int RC_LEADERBOARD_UI = 9004;

    /**
     * Result codes reported to native code through loginFinished.
     */
    private final static int SuccessLoginResult = 0;
    private final static int ErrorLoginResult = 1;
    private final static int CanceledLoginResult = 2;
    private final static int DisabledLoginResult = 3;

    /**
     * Single monitor shared by the login flag and player id accessors, so reads and writes of
     * those two fields never interleave.
     */
    private final Object lock = new Object();

    Activity m_activity;
    String m_loginId;
    boolean m_loginInProgress = false;

    public PlayGamesManager(Activity activity)
    {
        m_activity = activity;
        // Initializes the Play Games SDK before any client is obtained from PlayGames in the
        // methods below.
        PlayGamesSdk.initialize(activity);
    }

    // MARK: - Private members

    private boolean loginInProgress() {
        synchronized (lock) {
            return m_loginInProgress;
        }
    }

    private void setLoginInProgress(boolean loginInProgress) {
        synchronized (lock) {
            m_loginInProgress = loginInProgress;
        }
    }

    private void setSelfId(String self)
    {
        synchronized (lock) {
            m_loginId = self;
        }
    }

    /**
     * A null exception becomes an empty string, so log lines never print the word null.
     */
    private String getErrorMessage(Exception e)
    {
        return e != null ? e.toString() : "";
    }

    // MARK: - Achievements

    private AchievementsClient getAchievementsClient()
    {
        return PlayGames.getAchievementsClient(m_activity);
    }

    private void onAchievementStepSubmitted(Task<Boolean> task)
    {
        // Only failures are logged; the Boolean result of a successful update is not passed on.
        if (!task.isSuccessful()) {
            LOG.error("Can't submit achievement step: {}", getErrorMessage(task.getException()));
        }
    }

    private void onAchievementsIntent(Task<Intent> task)
    {
        if (!task.isSuccessful()) {
            LOG.error("Can't open achievements: {}", getErrorMessage(task.getException()));
            return;
        }

        try {
            m_activity.startActivityForResult(task.getResult(), RC_ACHIEVEMENTS_UI);
        }
        catch (ActivityNotFoundException e) {
            // A missing handler for the achievements intent is logged here and not rethrown to the
            // completion listener.
            LOG.error("Can't open achievements activity: {}", getErrorMessage(e));
        }
    }

    public static void handleAchievementStepResult(PlayGamesManager sender, Task<Boolean> task)
    {
        sender.onAchievementStepSubmitted(task);
    }

    public static void handleAchievementsResult(PlayGamesManager sender, Task<Intent> task)
    {
        sender.onAchievementsIntent(task);
    }

    public void submitAchievementStep(String achievement, int steps)
    {
        // setStepsImmediate sets the achievement to at least the given number of completed steps
        // rather than adding steps to the current count.
        getAchievementsClient().setStepsImmediate(achievement, steps)
                 .addOnCompleteListener(task -> handleAchievementStepResult(this, task));
    }

    public void showAchievements()
    {
        getAchievementsClient().getAchievementsIntent()
           .addOnCompleteListener(task -> handleAchievementsResult(this, task));
    }

    // MARK: - Leaderboard

    private LeaderboardsClient getLeaderboardsClient()
    {
        return PlayGames.getLeaderboardsClient(m_activity);
    }

    private void onGlobalLeaderboardIntent(Task<Intent> task)
    {
        if (!task.isSuccessful()) {
            LOG.error("Can't open global leaderboard: {}", getErrorMessage(task.getException()));
            return;
        }

        try {
            m_activity.startActivityForResult(task.getResult(), RC_LEADERBOARD_UI);
        }
        catch (ActivityNotFoundException e) {
            LOG.error("Can't open global leaderboard activity: {}", getErrorMessage(e));
        }
    }

    private void onLeaderboardIntent(Task<Intent> task)
    {
        if (!task.isSuccessful()) {
            LOG.error("Can't open leaderboard: {}", getErrorMessage(task.getException()));
            return;
        }

        try {
            m_activity.startActivityForResult(task.getResult(), RC_LEADERBOARD_UI);
        }
        catch (ActivityNotFoundException e) {
            LOG.error("Can't open leaderboard activity: {}", getErrorMessage(e));
        }
    }

    /**
     * A successful submission triggers a fresh rank lookup, so native code learns the player's
     * updated place through scoreSummaryReady.
     */
    private void onScoresSubmitted(String leaderboard, Task task)
    {
        if (task.isSuccessful()) {
            fetchScoresSummary(leaderboard);
        } else {
            LOG.error("Can't submit scores: {}", getErrorMessage(task.getException()));
        }
    }

    private void onScoresSummary(String leaderboard, Task<AnnotatedData<LeaderboardScore>> task)
    {
        if (task.isSuccessful()) {
            // The rank is a long and is clamped before the int cast. For example, a rank of
            // 3,000,000,000 is reported as 2147483647 instead of wrapping to a negative number.
            LeaderboardScore score = task.getResult().get();
            if (score != null) {
                long rank = score.getRank();
                scoreSummaryReady(leaderboard, (int) (rank > Integer.MAX_VALUE ? Integer.MAX_VALUE : rank));
            } else {
                // A null score is only logged, and native code gets no scoreSummaryReady callback
                // in this case.
                LOG.error("Can't no scores summary");
            }
        } else {
            LOG.error("Can't fetch scores summary: {}", getErrorMessage(task.getException()));
        }
    }

    public static void handleLeaderboardResult(PlayGamesManager sender, Task<Intent> task)
    {
        sender.onLeaderboardIntent(task);
    }

    public static void handleGlobalLeaderboardResult(PlayGamesManager sender, Task<Intent> task)
    {
        sender.onGlobalLeaderboardIntent(task);
    }

    public static void handleSubmitScoresResult(PlayGamesManager sender, String leaderboard, Task task)
    {
        sender.onScoresSubmitted(leaderboard, task);
    }

    public static void handleScoresSummaryResult(PlayGamesManager sender, String leaderboard, Task<AnnotatedData<LeaderboardScore>> task)
    {
        sender.onScoresSummary(leaderboard, task);
    }

    /**
     * Implemented natively; receives the leaderboard id and the player's clamped all-time public
     * rank.
     */
    public static native void scoreSummaryReady(String leaderboard, int place);

    public void showLeaderboard(String leaderboard)
    {
        // leaderboard must be non-null. An empty id opens the list of all leaderboards, and any
        // other id opens that single leaderboard.
        if (leaderboard.isEmpty()) {
            getLeaderboardsClient().getAllLeaderboardsIntent()
               .addOnCompleteListener(task -> handleGlobalLeaderboardResult(this, task));
            return;
        }

        getLeaderboardsClient().getLeaderboardIntent(leaderboard)
           .addOnCompleteListener(task -> handleLeaderboardResult(this, task));
    }

    public void fetchScoresSummary(String leaderboard)
    {
        // Asks for the current player's all-time score on the public collection. The lambda
        // captures the leaderboard id so the result can be reported against it.
        getLeaderboardsClient().loadCurrentPlayerLeaderboardScore(
                leaderboard, LeaderboardVariant.TIME_SPAN_ALL_TIME, LeaderboardVariant.COLLECTION_PUBLIC)
           .addOnCompleteListener(task -> handleScoresSummaryResult(this, leaderboard, task));
    }

    public void submitScores(String leaderboard, int scores)
    {
        getLeaderboardsClient().submitScoreImmediate(leaderboard, scores)
           .addOnCompleteListener(task -> handleSubmitScoresResult(this, leaderboard, task));
    }

    // MARK: - Login

    private GamesSignInClient getSignInClient()
    {
        return PlayGames.getGamesSignInClient(m_activity);
    }

    /**
     * Success requires both a successful task and a non-empty player id, which is then stored for
     * selfId. In every case the in-progress flag is cleared before loginFinished, so a login call
     * made from within that callback is not ignored.
     */
    private void onSelfFetched(Task<String> playerTask) {
        int res = ErrorLoginResult;
        if (playerTask.isSuccessful() && (playerTask.getResult() != null)) {
            String playerId = playerTask.getResult();
            if (!playerId.isEmpty()) {
                res = SuccessLoginResult;
                setSelfId(playerId);
            }
        }
        setLoginInProgress(false);
        loginFinished(res);
    }

    private void fetchSelf()
    {
        PlayGames.getPlayersClient(m_activity).getCurrentPlayerId()
                 .addOnCompleteListener(task -> handleSelfFetchResult(this, task));
    }

    /**
     * A failed isAuthenticated task falls through to the interactive signIn just like an
     * unauthenticated result, and the signIn outcome arrives at onLoginResult.
     */
    private void onLoginAuthResult(Task<AuthenticationResult> authTask)
    {
        // If already authenticated, try to fetch Player info
        if (authTask.isSuccessful() && authTask.getResult().isAuthenticated()) {
            fetchSelf();
            return;
        }

        // Otherwise, login normally
        getSignInClient().signIn()
                 .addOnCompleteListener(task -> handleLoginResult(this, task));
    }

    /**
     * After a successful signIn the player id is still needed, so the flag stays set until
     * onSelfFetched. A failure clears the flag here and reports ErrorLoginResult.
     */
    private void onLoginResult(Task task)
    {
        if (task.isSuccessful()) {
            fetchSelf();
        } else {
            setLoginInProgress(false);
            loginFinished(ErrorLoginResult);
        }
    }

    /**
     * Static because it touches no instance state; a failed request is reported to native code as
     * an empty string.
     */
    private static void onServerTokenResult(Task<String> tokenTask)
    {
        String token = (tokenTask.isSuccessful()) ? tokenTask.getResult() : "";
        serverTokenReady(token);
    }

    public static void handleLoginResult(PlayGamesManager sender, Task task)
    {
        sender.onLoginResult(task);
    }

    public static void handleLoginAuthResult(PlayGamesManager sender, Task<AuthenticationResult> task)
    {
        sender.onLoginAuthResult(task);
    }

    public static void handleServerTokenResult(Task<String> task)
    {
        onServerTokenResult(task);
    }

    public static void handleSelfFetchResult(PlayGamesManager sender, Task<String> selfTask)
    {
        sender.onSelfFetched(selfTask);
    }

    public static native void loginStarted();
    public static native void loginFinished(int result);
    public static native void serverTokenReady(String token);

    /**
     * Returns at once while a login is running. Otherwise it sets the flag and notifies native
     * code before the asynchronous chain starts, and every path of that chain ends in
     * loginFinished.
     */
    public void login()
    {
        if (loginInProgress()) {
            return;
        }

        setLoginInProgress(true);
        loginStarted();

        getSignInClient().isAuthenticated()
                 .addOnCompleteListener(task -> handleLoginAuthResult(this, task));
    }

    /**
     * Null until a login succeeds. A later failed login keeps the previous id, because only a
     * successful fetch overwrites it.
     */
    public String selfId()
    {
        synchronized (lock) {
            return m_loginId;
        }
    }
    public void getServerAuthToken(String webClientId)
    {
        // Passing false for forceRefreshToken requests a server auth code without forcing a new
        // refresh token.
        getSignInClient().requestServerSideAccess(webClientId, false)
                 .addOnCompleteListener(task -> handleServerTokenResult(task));
    }
}
