package com.google.android.play.core.review;

import android.content.Context;

/**
 * Part of the plain stand-in for Play in-app review.
 */
public final class ReviewManagerFactory
{
    public static ReviewManager create(Context context)
    {
        return new ReviewManager();
    }
}
