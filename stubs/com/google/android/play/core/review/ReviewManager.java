package com.google.android.play.core.review;

import android.app.Activity;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import java.util.ArrayList;
import java.util.List;

/**
 * Plain stand-in for Play in-app review, whose card the Play Store shows: every request is
 * granted, and each launched flow records the activity its card was shown over.
 */
public final class ReviewManager
{
    /** The activities over which a review card was shown, in order. */
    public static final List<Activity> cardsShown = new ArrayList<>();

    public Task<ReviewInfo> requestReviewFlow()
    {
        // Always succeeds in this stub, unlike Play, whose request can fail.
        return Tasks.forResult(new ReviewInfo());
    }

    public Task<Void> launchReviewFlow(Activity activity, ReviewInfo reviewInfo)
    {
        cardsShown.add(activity);
        return Tasks.forResult(null);
    }
}
