package com.fyber.fairbid.ads.interstitial;

import com.fyber.fairbid.ads.ImpressionData;

/**
 * Plain stand-in for FairBid's listener of interstitial ad events.
 */
public interface InterstitialListener
{
    void onRequestStart(String placementId, String impressionId);

    void onAvailable(String placementId);

    void onUnavailable(String placementId);

    void onShow(String placementId, ImpressionData impressionData);

    void onClick(String placementId);

    void onHide(String placementId);

    void onShowFailure(String placementId, ImpressionData impressionData);
}
