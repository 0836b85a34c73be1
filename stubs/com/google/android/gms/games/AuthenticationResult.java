package com.google.android.gms.games;

/**
 * Plain stand-in for Play Games Services v2's AuthenticationResult.
 */
public class AuthenticationResult
{
    private final boolean authenticated;

    AuthenticationResult(boolean authenticated)
    {
        this.authenticated = authenticated;
    }

    public boolean isAuthenticated()
    {
        return authenticated;
    }
}
