package com.fyber.fairbid.ads;

import android.app.Activity;

import com.fyber.fairbid.ads.interstitial.InterstitialListener;

/**
 * Plain stand-in for FairBid's interstitial ads: a request fills (onRequestStart, onAvailable),
 * the ad stays available until shown, and a show reports onShow then onHide.
 */
public class Interstitial
{
    private static final Fullscreen ads = new Fullscreen(ImpressionData.PlacementType.INTERSTITIAL);

    public static void setInterstitialListener(InterstitialListener listener)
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
        // The activity goes unused, and no screen is shown.
        ads.show(placementId);
    }
}
