package com.fyber.fairbid.ads.banner;

/**
 * Plain stand-in for FairBid's banner error.
 */
public class BannerError
{
    private final String message;

    public BannerError(String message)
    {
        this.message = message;
    }

    public String getErrorMessage()
    {
        return message;
    }
}
