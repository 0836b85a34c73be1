/*
 * Connects native code to Play Games Services for sign-in, cloud saves, achievements and
 * leaderboards, through static methods and shared static state. initGooglePlayGameServices must
 * run first: it creates m_instance, initializes the SDK on MyQtActivity.m_instance, builds the
 * sign-in and snapshots clients, and checks authentication silently. logIn calls it on first use
 * and afterwards starts interactive sign-in. Both paths end in onConnected or onDisconnected,
 * which set isLoggedIn and mirror it to the app property isLoggedToGS on the UI thread. pushSave,
 * fetchSave and deleteSave open a named snapshot asynchronously and report back through
 * setPushSaveReady and setFetchSaveReady, while the achievement and leaderboard calls act only
 * while isLoggedIn is true.
 */
package org.qtproject.qt.android.bindings;

import android.content.Intent;
import android.util.Log;

import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.games.GamesSignInClient;
import com.google.android.gms.games.PlayGames;
import com.google.android.gms.games.PlayGamesSdk;
import com.google.android.gms.games.SnapshotsClient;
import com.google.android.gms.games.snapshot.Snapshot;
import com.google.android.gms.games.snapshot.SnapshotMetadata;
import com.google.android.gms.games.snapshot.SnapshotMetadataChange;
import com.google.android.gms.tasks.Continuation;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.android.gms.tasks.Task;
import com.renvivia.pyramidsolitairemobile.R;

import java.io.IOException;
import java.util.Calendar;

public class MyGooglePlayGameServices
{
    /**
     * Set once by initGooglePlayGameServices and holds no state of its own, since every other
     * member is static. logIn treats null here as the sign that initialization has not yet run.
     */
    static public MyGooglePlayGameServices m_instance = null;

    /**
     * Set true by onConnected on the task callback thread and false by onDisconnected on the UI
     * thread. The achievement and leaderboard methods act only while it is true.
     */
    public static boolean isLoggedIn = false;

    private static final int RC_UNUSED = 5001;
    private static final int RC_SIGN_IN = 9001;
    /**
     * Request codes passed to startActivityForResult when the achievements and leaderboard screens
     * are opened.
     */
    private static final int RC_ACHIEVEMENT_UI = 9003;
    private static final int RC_LEADERBOARD_UI = 9004;

    /**
     * When false, pushSave, fetchSave and deleteSave return at once and make no callback to native
     * code.
     */
    public static boolean doCloudSave = true;
    /**
     * Makes the first onConnected fetch the save stored under fetchKeyAtConnect. onConnected
     * clears it after starting that fetch.
     */
    public static boolean doFetchSaveAtConnect = true;
    public static String fetchKeyAtConnect = "globalJSON";

    /**
     * Implemented in native code. It receives the fetched save text, or an empty string in the
     * failure paths fetchSave handles, and every call to it here is posted to the UI thread.
     */
    public native static void setFetchSaveReady(String key, String value);

    /**
     * Implemented in native code. It receives whether pushSave's open and commit for key
     * succeeded.
     */
    public native static void setPushSaveReady(String key, boolean success);

    public static void initGooglePlayGameServices()
    {
        // Only the first call creates the marker instance. Later calls still reinitialize the SDK
        // and replace both clients.
        if(MyGooglePlayGameServices.m_instance == null) {
            MyGooglePlayGameServices.m_instance = new MyGooglePlayGameServices();
        }

        // The SDK has to be initialized before the clients below are obtained from PlayGames.
        PlayGamesSdk.initialize(MyQtActivity.m_instance);

        mGamesSignInClient = PlayGames.getGamesSignInClient(MyQtActivity.m_instance);

        mSnapshotsClient = PlayGames.getSnapshotsClient(MyQtActivity.m_instance);

        // Runs asynchronously. A failed task counts as not authenticated, so a failed check and a
        // signed-out player both lead to onDisconnected.
        mGamesSignInClient.isAuthenticated().addOnCompleteListener(isAuthenticatedTask -> {
            boolean isAuthenticated = (isAuthenticatedTask.isSuccessful() &&
                    isAuthenticatedTask.getResult().isAuthenticated());

            if (isAuthenticated) {
                // Continue with Sign-in flow
                Log.d("Pyramid Solitaire: Android-MyGooglePlayGameServices", "isAuthenticated(): success");
                MyGooglePlayGameServices.onConnected();
            } else {
                // Disable your integration with Play Games Services or show a
                // login button to ask players to sign-in. Clicking it should
                // call GamesSignInClient.signIn().
                Log.d("Pyramid Solitaire: Android-MyGooglePlayGameServices", "isAuthenticated(): failure", isAuthenticatedTask.getException());
                MyGooglePlayGameServices.onDisconnected();
            }
        });

    }

    /**
     * Assigned in initGooglePlayGameServices. logIn dereferences it on every call after the first,
     * so initialization has to come before.
     */
    public static GamesSignInClient mGamesSignInClient;

    /**
     * Fetched again from PlayGames in onConnected and at the start of each save operation, so it
     * always comes from the current MyQtActivity.m_instance.
     */
    public static SnapshotsClient mSnapshotsClient;

    /**
     * The first call only initializes (a silent check). Later calls start the interactive
     * signIn(), whose result ends in onConnected() or onDisconnected().
     */
    public static void logIn()
    {
        Log.d("Pyramid Solitaire: Android-MyGooglePlayGameServices", "logIn(): connecting");
        if(MyGooglePlayGameServices.m_instance == null) {
            MyGooglePlayGameServices.initGooglePlayGameServices();
        }else {
            try {
                // Only a successful task with an authenticated result counts as connected. A
                // failed task and an unauthenticated result both go to onDisconnected.
                mGamesSignInClient.signIn().addOnCompleteListener(signInTask -> {
                    if (signInTask.isSuccessful() && signInTask.getResult().isAuthenticated()) {
                        MyGooglePlayGameServices.onConnected();
                    } else {
                        MyGooglePlayGameServices.onDisconnected();
                    }
                });
            } catch (Exception e) {
                // An exception thrown while starting sign-in is only logged, so isLoggedIn and
                // isLoggedToGS keep their previous values.
                Log.d("Pyramid Solitaire: Android", "MyGooglePlayGameServices - MAJOR FAILURE to logIn");
            }
        }
    }

    public static boolean isLoggedIn()
    {
        return MyGooglePlayGameServices.isLoggedIn;
    }

    /**
     * Builds a localized message from details, the status code and the exception, then shows it in
     * an OK dialog on the UI thread. status stays 0 unless e is an ApiException: an IOException is
     * reported with 0, while an ApiException whose code is 4 reports 4.
     */
    private static void handleException(Exception e, String details) {
        int status = 0;

        if (e instanceof ApiException) {
            ApiException apiException = (ApiException) e;
            status = apiException.getStatusCode();
        }

        String message = MyQtActivity.m_instance.getString(R.string.status_exception_error, details, status, e);

        MyQtActivity.m_instance.runOnUiThread(
            new Runnable() {
                public void run() {
                    MyQtActivity.setShowOkDialogFor("Pyramid Solitaire",
                        message,
                        MyQtActivity.m_instance.getResources().getString(android.R.string.ok));
                }
            });
    }

    /**
     * Marks the session signed in, refreshes the snapshots client, starts the one-time fetch of
     * the connect-time save if still pending, and then publishes isLoggedToGS.
     */
    private static void onConnected() {
        Log.d("Pyramid Solitaire: Android-MyGooglePlayGameServices", "onConnected(): connected to Google APIs");
        isLoggedIn = true;

        mSnapshotsClient = PlayGames.getSnapshotsClient(MyQtActivity.m_instance);

        if(doFetchSaveAtConnect) {
            MyGooglePlayGameServices.fetchSave(fetchKeyAtConnect);
            // Cleared as soon as fetchSave is called, even if that fetch later fails, so a
            // reconnect does not fetch again unless this flag is set back to true.
            doFetchSaveAtConnect = false;
        }

        MyQtActivity.m_instance.runOnUiThread(
            new Runnable() {
                public void run() {
                    MyQtActivity.setAppProperty_Bool("isLoggedToGS", true);
                }
            });
    }

    /**
     * Unlike onConnected, this changes the flag inside the UI-thread runnable, so isLoggedIn stays
     * true until that runnable runs.
     */
    private static void onDisconnected() {
        MyQtActivity.m_instance.runOnUiThread(
            new Runnable() {
                public void run() {
                    Log.d("Pyramid Solitaire: Android-MyGooglePlayGameServices", "onDisconnected()");
                    isLoggedIn = false;
                    MyQtActivity.setAppProperty_Bool("isLoggedToGS", false);
                }
            });
    }

    /**
     * Only logs. The sign-in state, isLoggedIn and both clients are left unchanged.
     */
    public static void onStop() {
        Log.d("Pyramid Solitaire: Android-MyGooglePlayGameServices", "onStop(): disconnecting");
    }

    // SAVE BEGIN
    public static void pushSave(String key, String value, long progressValue, long playedTimeMillis) {
        // Writes value under key with progress and play-time metadata, and reports the result
        // through setPushSaveReady on the UI thread. Every outcome after open has been called
        // reports true or false, while exceptions thrown synchronously go to the outer catch.
        if(doCloudSave == false)
            return;

        try {

            // Fetched again for each save, so the client comes from the current
            // MyQtActivity.m_instance.
            mSnapshotsClient = PlayGames.getSnapshotsClient(MyQtActivity.m_instance);
            if(mSnapshotsClient == null) {
                logIn();
            }

            // Open the saved game using its name and help decide to auto resolve
            Task<SnapshotsClient.DataOrConflict<Snapshot>> task = mSnapshotsClient.open(key, true, SnapshotsClient.RESOLUTION_POLICY_MOST_RECENTLY_MODIFIED);

            // open(key, true, ...) creates the snapshot when key does not exist. The last argument
            // is the conflict resolution policy, and fetchSave and deleteSave pass different ones.
            task.addOnCompleteListener(new OnCompleteListener<SnapshotsClient.DataOrConflict<Snapshot>>() {
                @Override
                public void onComplete(Task<SnapshotsClient.DataOrConflict<Snapshot>> task) {
                    if (task.isSuccessful()) {
                        // getData is read without a conflict check. This relies on the resolution
                        // policy passed to open.
                        Snapshot snapshot = task.getResult().getData();
                        // getBytes uses the platform default charset, and fetchSave decodes with
                        // new String(bytes) in the same default, so the text round-trips.
                        snapshot.getSnapshotContents().writeBytes(value.getBytes()); //pass string value as bytes for writing to file
                        // progressValue is the value that fetchSave's highest-progress policy
                        // compares, and playedTimeMillis is what deleteSave's longest-playtime
                        // policy compares. The description records the local time of the write.
                        SnapshotMetadataChange metadataChange = new SnapshotMetadataChange.Builder()
                                .setProgressValue(progressValue)
                                .setPlayedTimeMillis(playedTimeMillis)
                                .setDescription("Modified data at: " + Calendar.getInstance().getTime()).build();
                        if (mSnapshotsClient != null) {
                            // commitAndClose both stores the new contents and releases the
                            // snapshot. Its task result decides the flag sent to setPushSaveReady.
                            mSnapshotsClient.commitAndClose(snapshot, metadataChange).addOnCompleteListener(new OnCompleteListener<SnapshotMetadata>() {
                                @Override
                                public void onComplete(Task<SnapshotMetadata> task) {
                                    if (task.isSuccessful()) {
                                        Log.d("Pyramid Solitaire: Android-MyGooglePlayGameServices", "pushSave-Completed_SUCCESS()");
                                        MyQtActivity.m_instance.runOnUiThread(
                                            new Runnable() {
                                                public void run() {
                                                    setPushSaveReady(key, true);
                                                }
                                            }
                                        );
                                    } else {
                                        Log.d("Pyramid Solitaire: Android-MyGooglePlayGameServices", "pushSave-Completed_FAIL()");
                                        MyQtActivity.m_instance.runOnUiThread(
                                            new Runnable() {
                                                public void run() {
                                                    setPushSaveReady(key, false);
                                                }
                                            }
                                        );
                                    }
                                }
                            });
                        } else {
                            Log.d("Pyramid Solitaire: Android-MyGooglePlayGameServices", "pushSave-Completed_FAIL()");
                            MyQtActivity.m_instance.runOnUiThread(
                                new Runnable() {
                                    public void run() {
                                        setPushSaveReady(key, false);
                                    }
                                }
                            );
                        }
                    } else {
                        // A failed open reports false for key. No snapshot was obtained, so there
                        // is nothing to close.
                        Exception e = task.getException();
                        Log.d("Pyramid Solitaire: Android-MyGooglePlayGameServices", "pushSave-Completed_FAIL()", e);
                        MyQtActivity.m_instance.runOnUiThread(
                            new Runnable() {
                                public void run() {
                                    setPushSaveReady(key, false);
                                }
                            }
                        );
                    }
                }
            });

        } catch (Throwable e) {
            // Synchronous failures, such as an exception from open, are only logged.
            // setPushSaveReady is not called for key in that case.
            Log.d("Pyramid Solitaire: Android-MyGooglePlayGameServices", "Failed to pushSave.", e);
        }

    }

    /**
     * Reads the snapshot named key and passes its text to setFetchSaveReady. The open task feeds a
     * continuation that reads the bytes and discards the snapshot, and the final listener decodes
     * the bytes to a String on the UI thread.
     */
    public static void fetchSave(String key) {
        if(doCloudSave == false)
            return;

        try {

            mSnapshotsClient = PlayGames.getSnapshotsClient(MyQtActivity.m_instance);
            // When the client is missing, native code receives an empty value for key right away.
            if(mSnapshotsClient == null) {
                logIn();

                Log.d("Pyramid Solitaire: Android-MyGooglePlayGameServices", "mSnapshotsClient is null before fetchSave.");
                MyQtActivity.m_instance.runOnUiThread(
                    new Runnable() {
                        public void run() {
                            setFetchSaveReady(key, "");
                        }
                    }
                );
                Log.d("Pyramid Solitaire: Android-MyGooglePlayGameServices", "fetchSave-Completed_FAIL()");
            }

            // Open the saved game using its name.
            Task<SnapshotsClient.DataOrConflict<Snapshot>> task = mSnapshotsClient.open(key, true, SnapshotsClient.RESOLUTION_POLICY_HIGHEST_PROGRESS);
            // With RESOLUTION_POLICY_HIGHEST_PROGRESS, a conflict resolves to the version with the
            // larger progress value, which pushSave sets from progressValue.
            task
                    .addOnFailureListener(new OnFailureListener() {
                        @Override
                        public void onFailure(Exception exception) {
                            // Only logs the open error. The continuation is chained after this
                            // listener and is registered either way.
                            Log.d("Pyramid Solitaire: Android-MyGooglePlayGameServices", "Error while opening { Snapshot: " + key  +  ", error: " + exception + " }");
                        }
                    })
                    .continueWith(new Continuation<SnapshotsClient.DataOrConflict<Snapshot>, byte[]>() {
                        @Override
                        public byte[] then(Task<SnapshotsClient.DataOrConflict<Snapshot>> task) {
                            // getData is used without a conflict check. This relies on the
                            // highest-progress policy passed to open.
                            Snapshot snapshot = task.getResult().getData();
                            // Opening the snapshot was a success and any conflicts have been resolved.
                            try {
                                // Extract the raw data from the snapshot.
                                return snapshot.getSnapshotContents().readFully();
                            } catch (IOException e) {
                                // A read error sends an empty value to native code. The
                                // continuation then returns null.
                                Log.d("Pyramid Solitaire: Android-MyGooglePlayGameServices", "Error while reading Snapshot.", e);
                                MyQtActivity.m_instance.runOnUiThread(
                                    new Runnable() {
                                        public void run() {
                                            setFetchSaveReady(key, "");
                                        }
                                    }
                                );
                                Log.d("Pyramid Solitaire: Android-MyGooglePlayGameServices", "fetchSave-Completed_FAIL()");
                            } finally {
                                // Only read, so the opened snapshot is released unchanged.
                                mSnapshotsClient.discardAndClose(snapshot);
                            }
                            // Reached only after an IOException. The finally block discards the
                            // snapshot on both paths.
                            return null;
                        }
                    }).addOnCompleteListener(new OnCompleteListener<byte[]>() {
                @Override
                public void onComplete(Task<byte[]> task) {
                    try {
                        // Decodes with the platform default charset, matching the getBytes call in
                        // pushSave.
                        MyQtActivity.m_instance.runOnUiThread(
                            new Runnable() {
                                public void run() {
                                    setFetchSaveReady(key, new String(task.getResult()));
                                }
                            }
                        );
                        // getResult is called again only for this log line. An exception from it
                        // is caught just below.
                        Log.d("Pyramid Solitaire: Android-MyGooglePlayGameServices", "fetchSave-Completed_SUCCESS()" + new String(task.getResult()));
                    } catch (Exception e) {
                        Log.d("Pyramid Solitaire: Android-MyGooglePlayGameServices", "fetchSave-Completed_FAIL()", e);
                    }
                }
            });
        } catch (Throwable e) {
            Log.d("Pyramid Solitaire: Android-MyGooglePlayGameServices", "Failed to fetchSave.", e);
        }

    }

    /**
     * Opens the snapshot named key and then deletes it through its metadata. The true argument
     * creates the snapshot if it is absent. The outcome is only logged, and native code gets no
     * callback.
     */
    public static void deleteSave(String key) {
        if(doCloudSave == false)
            return;

        try {

            mSnapshotsClient = PlayGames.getSnapshotsClient(MyQtActivity.m_instance);
            if(mSnapshotsClient == null) {
                logIn();
                Log.d("Pyramid Solitaire: Android-MyGooglePlayGameServices", "mSnapshotsClient is null before deleteSave.");
            }

            // Open the saved game using its name.
            Task<SnapshotsClient.DataOrConflict<Snapshot>> task = mSnapshotsClient.open(key, true, SnapshotsClient.RESOLUTION_POLICY_LONGEST_PLAYTIME);
            // If there is a conflict, the longest-playtime policy chooses which version is opened,
            // and the deletion uses that version's metadata.
            task
                .addOnFailureListener(new OnFailureListener() {
                    @Override
                    public void onFailure(Exception exception) {
                        Log.d("Pyramid Solitaire: Android-MyGooglePlayGameServices", "Error while opening for deletion { Snapshot: " + key  +  ", error: " + exception + " }");
                    }
                })
                .continueWith(new Continuation<SnapshotsClient.DataOrConflict<Snapshot>, Task<String>>(){
                    @Override
                    public Task<String> then(Task<SnapshotsClient.DataOrConflict<Snapshot>> task) {
                        Snapshot snapshot = task.getResult().getData();
                        // Extract SnapshotMetadata from the snapshot.
                        SnapshotMetadata snapShotMetaData = snapshot.getMetadata();
                        try {
                            // pass SnapshotMetadata to delete().
                            return mSnapshotsClient.delete(snapShotMetaData).addOnCompleteListener(new OnCompleteListener<String>() {
                                @Override
                                public void onComplete(Task<String> task) {
                                    // Logs the result string on success or the exception on
                                    // failure.
                                    Log.d("Pyramid Solitaire: Android-MyGooglePlayGameServices", "deleteSave " + key + " " + (task.isSuccessful() ? task.getResult() : task.getException()) + " - Done");
                                }
                            });
                        } catch (Exception e) {
                            Log.d("Pyramid Solitaire: Android-MyGooglePlayGameServices", "Error while reading Snapshot for deletion.", e);
                            return null;
                        }
                    }
                });
        } catch (Throwable e) {
            // Synchronous failures, such as an exception from open, are only logged.
            Log.d("Pyramid Solitaire: Android-MyGooglePlayGameServices", "Failed to deleteSave.", e);
        }
    }
    // SAVE END

    public static void showAchievements() {
        // When signed in, the achievements intent is fetched asynchronously and started on the UI
        // thread with RC_ACHIEVEMENT_UI, and a failure goes to handleException. When signed out,
        // the same achievements error text is shown directly, without a status code.
        if (MyGooglePlayGameServices.isLoggedIn()) {
            PlayGames.getAchievementsClient(MyQtActivity.m_instance).getAchievementsIntent().addOnSuccessListener(new OnSuccessListener<Intent>(){
                @Override
                public void onSuccess(Intent intent) {
                    MyQtActivity.m_instance.runOnUiThread(
                        new Runnable() {
                            public void run() {
                                MyQtActivity.m_instance.startActivityForResult(intent, RC_ACHIEVEMENT_UI);
                            }
                        }
                    );
                }
            }).addOnFailureListener(new OnFailureListener() {
                @Override
                public void onFailure(Exception exception) {
                    handleException(exception, MyQtActivity.m_instance.getString(R.string.achievements_exception));
                }
            });
        } else {
            MyQtActivity.m_instance.runOnUiThread(
                new Runnable() {
                    public void run() {
                        MyQtActivity.setShowOkDialogFor("Pyramid Solitaire",
                                MyQtActivity.m_instance.getResources().getString(R.string.achievements_exception),
                                MyQtActivity.m_instance.getResources().getString(android.R.string.ok));
                    }
                }
            );
        }
    }

    public static void unLockAchivement(String achivId) {
        // The unlock result is not observed, and nothing happens while signed out.
        if (MyGooglePlayGameServices.isLoggedIn()) {
            PlayGames.getAchievementsClient(MyQtActivity.m_instance).unlock(achivId);
        }
    }

    public static void submitScore(String leaderboardId, int score) {
        // Ignored while signed out. No result is reported back.
        if (MyGooglePlayGameServices.isLoggedIn()) {
            PlayGames.getLeaderboardsClient(MyQtActivity.m_instance).submitScore(leaderboardId, score);
        }
    }

    /**
     * An empty leaderboardId opens the list of all leaderboards, and any other id opens that
     * single board. A null id throws in length(), and the outer catch only logs it.
     */
    public static void showLeaderboard(String leaderboardId) {
        if (MyGooglePlayGameServices.isLoggedIn()) {
            try {
                if(leaderboardId.length() > 0) {
                    PlayGames.getLeaderboardsClient(MyQtActivity.m_instance).getLeaderboardIntent(leaderboardId).addOnSuccessListener(new OnSuccessListener<Intent>(){
                        @Override
                        public void onSuccess(Intent intent) {
                            MyQtActivity.m_instance.runOnUiThread(
                                new Runnable() {
                                    public void run() {
                                        // Needs its own try because it runs later on the UI
                                        // thread, outside the outer try.
                                        try {
                                            MyQtActivity.m_instance.startActivityForResult(intent, RC_LEADERBOARD_UI);
                                        } catch (Exception e) {
                                            Log.d("Pyramid Solitaire: Android", "MyGooglePlayGameServices - FAILURE to showLeaderboard - onSuccess()");
                                        }
                                    }
                                }
                            );
                        }
                    }).addOnFailureListener(new OnFailureListener() {
                        @Override
                        public void onFailure(Exception exception) {
                            handleException(exception, MyQtActivity.m_instance.getString(R.string.leaderboards_exception));
                        }
                    });
                } else {
                    PlayGames.getLeaderboardsClient(MyQtActivity.m_instance).getAllLeaderboardsIntent().addOnSuccessListener(new OnSuccessListener<Intent>(){
                        @Override
                        public void onSuccess(Intent intent) {
                            MyQtActivity.m_instance.runOnUiThread(
                                new Runnable() {
                                    public void run() {
                                        try {
                                            MyQtActivity.m_instance.startActivityForResult(intent, RC_LEADERBOARD_UI);
                                        } catch (Exception e) {
                                            Log.d("Pyramid Solitaire: Android", "MyGooglePlayGameServices - FAILURE to showLeaderboard - onSuccess()");
                                        }
                                    }
                                }
                            );
                        }
                    }).addOnFailureListener(new OnFailureListener() {
                        @Override
                        public void onFailure(Exception exception) {
                            handleException(exception, MyQtActivity.m_instance.getString(R.string.leaderboards_exception));
                        }
                    });
                }
            } catch (Exception e) {
                Log.d("Pyramid Solitaire: Android", "MyGooglePlayGameServices - MAJOR FAILURE to showLeaderboard");
            }
        } else {
            // When signed out, the leaderboard error text is shown directly, without a status
            // code.
            MyQtActivity.m_instance.runOnUiThread(
                new Runnable() {
                    public void run() {
                        MyQtActivity.setShowOkDialogFor("Pyramid Solitaire",
                                MyQtActivity.m_instance.getResources().getString(R.string.leaderboards_exception),
                                MyQtActivity.m_instance.getResources().getString(android.R.string.ok));
                    }
                }
            );
        }
    }
}
