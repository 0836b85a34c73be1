package com.fyber.fairbid.ads;

import android.app.Activity;

import com.fyber.fairbid.ads.rewarded.RewardedListener;

/**
 * Plain stand-in for FairBid's rewarded ads: like Interstitial, and a show rewards the user
 * (onCompletion with true) before onHide.
 */
public class Rewarded
{
    private static final Fullscreen ads = new Fullscreen(ImpressionData.PlacementType.REWARDED);

    public static void setRewardedListener(RewardedListener listener)
    {
        ads.listener = listener;
    }

    public static void request(String placementId)
    {
        ads.request(placementId);
    }

    public static boolean isAvailable(String placementId)
    {
        return ads.isAvailable(placementId);
    }

    public static void show(String placementId, Activity activity)
    {
        // The activity goes unused, and the reward is always granted.
        ads.show(placementId);
    }
}
