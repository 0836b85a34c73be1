package com.fyber.fairbid.ads.banner;

import com.fyber.fairbid.ads.ImpressionData;

/**
 * Plain stand-in for FairBid's listener of banner ad events.
 */
public interface BannerListener
{
    void onRequestStart(String placementId, String impressionId);

    void onLoad(String placementId);

    void onError(String placementId, BannerError error);

    void onShow(String placementId, ImpressionData impressionData);

    void onClick(String placementId);
}
