package com.google.android.gms.games;

import android.content.Intent;

import com.google.android.gms.tasks.Task;

import java.util.HashSet;
import java.util.Set;

/**
 * Plain stand-in for Play Games Services v2's AchievementsClient: keeps the unlocked achievements.
 */
public class AchievementsClient
{
    /** The ids unlocked in this process, for a test to read. */
    public static final Set<String> unlocked = new HashSet<>();

    public Task<Intent> getAchievementsIntent()
    {
        // A bare intent; the Play Games one opens its achievements screen.
        return PlayGames.later(new Intent("com.google.android.gms.games.SHOW_ACHIEVEMENTS"), 0);
    }

    public void unlock(String id)
    {
        unlocked.add(id);
    }
}
