package com.google.android.gms.games;

import android.content.Context;

/**
 * Plain stand-in for Play Games Services v2's PlayGamesSdk: there is nothing to set up.
 */
public final class PlayGamesSdk
{
    /**
     * Empty here, unlike Play Games, whose initialize sets up its SDK.
     */
    public static void initialize(Context context)
    {
    }
}
