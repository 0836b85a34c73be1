package com.fyber.fairbid.ads.rewarded;

import com.fyber.fairbid.ads.interstitial.InterstitialListener;

/**
 * Plain stand-in for FairBid's listener of rewarded ad events: the interstitial events plus
 * onCompletion, which says whether the user earned the reward.
 */
public interface RewardedListener extends InterstitialListener
{
    void onCompletion(String placementId, boolean userRewarded);
}
