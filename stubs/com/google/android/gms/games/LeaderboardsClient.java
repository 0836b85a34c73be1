package com.google.android.gms.games;

import android.content.Intent;

import com.google.android.gms.tasks.Task;

import java.util.HashMap;
import java.util.Map;

/**
 * Plain stand-in for Play Games Services v2's LeaderboardsClient: keeps the best score of each
 * leaderboard.
 */
public class LeaderboardsClient
{
    /** The best score per leaderboard id submitted in this process, for a test to read. */
    public static final Map<String, Long> bestScores = new HashMap<>();

    public void submitScore(String leaderboardId, long score)
    {
        // Higher always wins here; a Play Games leaderboard may rank lower scores first.
        bestScores.merge(leaderboardId, score, Math::max);
    }

    public Task<Intent> getLeaderboardIntent(String leaderboardId)
    {
        return PlayGames.later(new Intent("com.google.android.gms.games.SHOW_LEADERBOARD")
                .putExtra("leaderboardId", leaderboardId), 0);
    }

    public Task<Intent> getAllLeaderboardsIntent()
    {
        return PlayGames.later(new Intent("com.google.android.gms.games.SHOW_ALL_LEADERBOARDS"), 0);
    }
}
