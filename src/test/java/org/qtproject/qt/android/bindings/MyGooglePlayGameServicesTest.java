/*
 * Robolectric tests of MyGooglePlayGameServices: login, cloud saves, achievements, leaderboards
 * and the Play Games screens. The tests control PlayGames clients whose static state holds the
 * signed-in player, the stored saves, the unlocked achievements and the best scores, with
 * failNextTask to fail a task. QtSide records the messages sent to Qt. setUp builds the activity,
 * resets the class's statics, signs the player in and clears QtSide. Each test therefore starts
 * signed in at Play Games but not yet logged in through the class, with cloud saves on and
 * "globalJSON" to fetch at connect.
 */
package org.qtproject.qt.android.bindings;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;

import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.games.AchievementsClient;
import com.google.android.gms.games.AuthenticationResult;
import com.google.android.gms.games.LeaderboardsClient;
import com.google.android.gms.games.PlayGames;
import com.google.android.gms.tasks.Task;
import com.renvivia.pyramidsolitairemobile.R;

import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.qtproject.qt.android.bindings.qtside.QtSide;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity.IntentForResult;

@RunWith(RobolectricTestRunner.class)
public class MyGooglePlayGameServicesTest
{
    private MyQtActivity activity;

    @Before
    public void setUp()
    {
        activity = Robolectric.buildActivity(MyQtActivity.class).setup().get();
        MyGooglePlayGameServices.m_instance = null;
        MyGooglePlayGameServices.isLoggedIn = false;
        MyGooglePlayGameServices.doCloudSave = true;
        MyGooglePlayGameServices.doFetchSaveAtConnect = true;
        // Once signed in, logIn fetches this key; with no save stored, the message ends in empty
        // text.
        MyGooglePlayGameServices.fetchKeyAtConnect = "globalJSON";
        MyGooglePlayGameServices.mGamesSignInClient = null;
        MyGooglePlayGameServices.mSnapshotsClient = null;
        PlayGames.getGamesSignInClient(activity).signIn();
        idle();
        QtSide.clear();
    }

    private static void idle()
    {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Logs in as the Qt side does at start, then forgets the calls that made. */
    private static void logInAtStart()
    {
        MyGooglePlayGameServices.logIn();
        idle();
        QtSide.clear();
    }

    private IntentForResult started()
    {
        idle();
        // idle first, so the intent task completes and the screen is started.
        return shadowOf(activity).getNextStartedActivityForResult();
    }

    private String dialog(String content)
    {
        // The expected dialog: title, content, then the platform's OK label.
        return "setShowOkDialogFor(Pyramid Solitaire, " + content + ", " + activity.getString(android.R.string.ok) + ")";
    }

    @Test
    public void logIn_signedIn_reportsLoggedAndFetchesTheSaveOnce()
    {
        MyGooglePlayGameServices.logIn();
        idle();
        MyGooglePlayGameServices.logIn();
        idle();

        // The second logIn reports the login again but does not fetch the save again.
        assertEquals(List.of("setAppProperty_Bool(isLoggedToGS, true)", "setFetchSaveReady(globalJSON, )",
                "setAppProperty_Bool(isLoggedToGS, true)"), QtSide.calls);
    }

    @Test
    public void logIn_signedOut_reportsNotLogged_thenLaterCallSignsIn()
    {
        PlayGames.signOut();
        MyGooglePlayGameServices.logIn();
        idle();
        assertEquals(List.of("setAppProperty_Bool(isLoggedToGS, false)"), QtSide.calls);

        // After a sign-out, the next logIn signs in, reports true, then fetches the save.
        MyGooglePlayGameServices.logIn();
        idle();
        Task<AuthenticationResult> check = PlayGames.getGamesSignInClient(activity).isAuthenticated();
        idle();
        assertTrue(check.getResult().isAuthenticated());
        assertTrue(MyGooglePlayGameServices.isLoggedIn());
        assertEquals(List.of("setAppProperty_Bool(isLoggedToGS, false)", "setAppProperty_Bool(isLoggedToGS, true)",
                "setFetchSaveReady(globalJSON, )"), QtSide.calls);
    }

    @Test
    public void pushSave_thenFetchSave_givesTheSameText()
    {
        // Only the text is checked here; the two numbers are passed along with it.
        MyGooglePlayGameServices.pushSave("push", "{\"level\":3}", 40, 90000);
        idle();
        MyGooglePlayGameServices.fetchSave("push");
        idle();

        assertEquals(List.of("setPushSaveReady(push, true)", "setFetchSaveReady(push, {\"level\":3})"), QtSide.calls);
    }

    @Test
    public void saves_taskFails_pushReportsFailure_deleteKeepsTheSave()
    {
        // The next task fails with status code 7, so the push reports false.
        PlayGames.failNextTask(7);
        MyGooglePlayGameServices.pushSave("fail", "x", 1, 1);
        idle();
        assertEquals(List.of("setPushSaveReady(fail, false)"), QtSide.calls);

        MyGooglePlayGameServices.pushSave("fail", "kept", 1, 1);
        idle();
        MyGooglePlayGameServices.deleteSave("fail");
        // Set after deleteSave but before idle, and it still fails the deletion, so the save
        // survives and the fetch below gives "kept".
        PlayGames.failNextTask(7);
        idle();
        QtSide.clear();
        MyGooglePlayGameServices.fetchSave("fail");
        idle();
        assertEquals(List.of("setFetchSaveReady(fail, kept)"), QtSide.calls);
    }

    @Test
    public void saves_cloudSaveOff_doNothing()
    {
        // With cloud saves off, none of the three calls sends anything.
        MyGooglePlayGameServices.doCloudSave = false;
        MyGooglePlayGameServices.pushSave("off", "x", 1, 1);
        MyGooglePlayGameServices.fetchSave("off");
        MyGooglePlayGameServices.deleteSave("off");
        idle();

        assertEquals(List.of(), QtSide.calls);
    }

    @Test
    public void deleteSave_laterFetchGivesEmpty()
    {
        MyGooglePlayGameServices.pushSave("del", "x", 1, 1);
        idle();
        MyGooglePlayGameServices.deleteSave("del");
        idle();
        QtSide.clear();
        MyGooglePlayGameServices.fetchSave("del");
        idle();

        assertEquals(List.of("setFetchSaveReady(del, )"), QtSide.calls);
    }

    @Test
    public void unlockAndSubmit_recordedWhenSignedIn_droppedWhenNot()
    {
        // Made before logIn, these are dropped even though Play Games already has the player
        // signed in.
        MyGooglePlayGameServices.unLockAchivement("achOut");
        MyGooglePlayGameServices.submitScore("lbOut", 10);
        logInAtStart();
        MyGooglePlayGameServices.unLockAchivement("achIn");
        MyGooglePlayGameServices.submitScore("lbIn", 120);

        assertTrue(AchievementsClient.unlocked.contains("achIn"));
        assertEquals(Long.valueOf(120), LeaderboardsClient.bestScores.get("lbIn"));
        assertFalse(AchievementsClient.unlocked.contains("achOut"));
        assertNull(LeaderboardsClient.bestScores.get("lbOut"));
    }

    @Test
    public void showScreens_startThePlayGamesScreens()
    {
        logInAtStart();
        MyGooglePlayGameServices.showAchievements();
        IntentForResult achievements = started();
        MyGooglePlayGameServices.showLeaderboard("lb7");
        IntentForResult leaderboard = started();
        // An empty id opens the screen of all leaderboards.
        MyGooglePlayGameServices.showLeaderboard("");
        IntentForResult all = started();

        assertEquals("com.google.android.gms.games.SHOW_ACHIEVEMENTS", achievements.intent.getAction());
        // Achievements use request code 9003; both leaderboard screens use 9004.
        assertEquals(9003, achievements.requestCode);
        assertEquals("com.google.android.gms.games.SHOW_LEADERBOARD", leaderboard.intent.getAction());
        assertEquals("lb7", leaderboard.intent.getStringExtra("leaderboardId"));
        assertEquals(9004, leaderboard.requestCode);
        assertEquals("com.google.android.gms.games.SHOW_ALL_LEADERBOARDS", all.intent.getAction());
        assertEquals(9004, all.requestCode);
        // Opening the screens sends nothing to Qt.
        assertEquals(List.of(), QtSide.calls);
    }

    @Test
    public void showScreens_signedOut_showOkDialog()
    {
        // Not logged in, so no screen starts and a dialog with the screen's error text goes to Qt
        // instead.
        MyGooglePlayGameServices.showAchievements();
        MyGooglePlayGameServices.showLeaderboard("lb7");
        idle();

        assertNull(shadowOf(activity).getNextStartedActivityForResult());
        assertEquals(List.of(dialog(activity.getString(R.string.achievements_exception)),
                dialog(activity.getString(R.string.leaderboards_exception))), QtSide.calls);
    }

    @Test
    public void showScreens_intentTaskFails_showErrorText()
    {
        logInAtStart();
        String error = new ApiException(new Status(7)).toString();
        String achievements = activity.getString(R.string.achievements_exception);
        String leaderboards = activity.getString(R.string.leaderboards_exception);

        PlayGames.failNextTask(7);
        MyGooglePlayGameServices.showAchievements();
        PlayGames.failNextTask(7);
        MyGooglePlayGameServices.showLeaderboard("lb7");
        idle();

        assertNull(shadowOf(activity).getNextStartedActivityForResult());
        // status_exception_error is formatted with the screen's text, the status code 7 and the
        // exception's text.
        assertEquals(List.of(dialog(activity.getString(R.string.status_exception_error, achievements, 7, error)),
                dialog(activity.getString(R.string.status_exception_error, leaderboards, 7, error))), QtSide.calls);
    }
}
