package com.fyber.fairbid.ads;

import android.os.Handler;
import android.os.Looper;

import com.fyber.FairBid;
import com.fyber.fairbid.ads.interstitial.InterstitialListener;
import com.fyber.fairbid.ads.rewarded.RewardedListener;

import java.util.HashSet;
import java.util.Set;
import java.util.UUID;

/**
 * Part of the FairBid stand-in: one full-screen format (interstitial or rewarded), its listener
 * and its filled placements. post delivers every ad callback on the main looper.
 */
class Fullscreen
{
    private final ImpressionData.PlacementType type;
    private final Set<String> available = new HashSet<>();
    InterstitialListener listener;

    Fullscreen(ImpressionData.PlacementType type)
    {
        this.type = type;
    }

    void request(String placementId)
    {
        post(() -> listener.onRequestStart(placementId, UUID.randomUUID().toString()));
        post(() -> {
            if (FairBid.fills) {
                available.add(placementId);
                listener.onAvailable(placementId);
            } else {
                available.remove(placementId);
                listener.onUnavailable(placementId);
            }
        });
    }

    boolean isAvailable(String placementId)
    {
        return available.contains(placementId);
    }

    void show(String placementId)
    {
        ImpressionData data = new ImpressionData(type, placementId);
        if (!FairBid.shows || !available.remove(placementId)) {
            post(() -> listener.onShowFailure(placementId, data));
            return;
        }
        // Show and hide come together with no user involved, and onClick is never reported, unlike
        // a real ad.
        post(() -> {
            listener.onShow(placementId, data);
            if (listener instanceof RewardedListener) {
                ((RewardedListener) listener).onCompletion(placementId, true);
            }
            listener.onHide(placementId);
        });
    }

    static void post(Runnable work)
    {
        new Handler(Looper.getMainLooper()).post(work);
    }
}
