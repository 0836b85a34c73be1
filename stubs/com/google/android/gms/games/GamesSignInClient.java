package com.google.android.gms.games;

import com.google.android.gms.tasks.Task;

/**
 * Plain stand-in for Play Games Services v2's GamesSignInClient.
 */
public class GamesSignInClient
{
    public Task<AuthenticationResult> isAuthenticated()
    {
        return PlayGames.later(new AuthenticationResult(PlayGames.signedIn), 0);
    }

    public Task<AuthenticationResult> signIn()
    {
        // Always succeeds, with no sign-in screen.
        PlayGames.signedIn = true;
        return PlayGames.later(new AuthenticationResult(true), 0);
    }
}
