package com.google.android.play.core.review;

/**
 * Part of the plain stand-in for Play in-app review: the token of one granted review flow.
 */
public final class ReviewInfo
{
}
