package com.google.android.gms.games;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.TaskCompletionSource;

/**
 * Plain stand-in for Play Games Services v2's PlayGames: hands out the clients, which share the
 * player's sign-in state. Every task a client gives completes later on the main looper.
 */
public final class PlayGames
{
    /** Signed in from the start, as automatic sign-in gives. */
    static boolean signedIn = true;
    private static int failNext = 0;

    public static GamesSignInClient getGamesSignInClient(Activity activity)
    {
        // The activity is ignored here, while Play Games binds each client to it.
        return new GamesSignInClient();
    }

    public static SnapshotsClient getSnapshotsClient(Activity activity)
    {
        return new SnapshotsClient();
    }

    public static AchievementsClient getAchievementsClient(Activity activity)
    {
        return new AchievementsClient();
    }

    public static LeaderboardsClient getLeaderboardsClient(Activity activity)
    {
        return new LeaderboardsClient();
    }

    /** For a test's own call: the player is signed out until signIn(). */
    public static void signOut()
    {
        signedIn = false;
    }

    /** For a test's own call: the next task a client gives fails with an ApiException of this status. */
    public static void failNextTask(int statusCode)
    {
        failNext = statusCode;
    }

    /** A task giving result, or failing with status when that is not 0 (or a test asked for it). */
    static <T> Task<T> later(T result, int status)
    {
        int code = failNext != 0 ? failNext : status;
        failNext = 0;
        TaskCompletionSource<T> source = new TaskCompletionSource<>();
        new Handler(Looper.getMainLooper()).post(() -> {
            if (code == 0) {
                source.setResult(result);
            } else {
                source.setException(new ApiException(new Status(code)));
            }
        });
        return source.getTask();
    }
}
