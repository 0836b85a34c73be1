package com.fyber.fairbid.ads.banner;

import android.view.ViewGroup;

/**
 * Plain stand-in for FairBid's banner options: the container the banner goes in.
 */
public class BannerOptions
{
    /** Read by the Banner stand-in. */
    public ViewGroup container;

    public BannerOptions placeInContainer(ViewGroup container)
    {
        this.container = container;
        return this;
    }

    public BannerOptions setAdaptive(boolean adaptive)
    {
        // Ignored; Banner here is always 320x50 dp.
        return this;
    }
}
