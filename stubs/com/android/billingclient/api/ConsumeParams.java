package com.android.billingclient.api;

/**
 * Plain stand-in for Play Billing's consumption request: the purchase's token. Its builder is the
 * object itself.
 */
public class ConsumeParams
{
    String token;

    public static ConsumeParams newBuilder()
    {
        return new ConsumeParams();
    }

    public ConsumeParams setPurchaseToken(String token)
    {
        this.token = token;
        return this;
    }

    public ConsumeParams build()
    {
        // Builds even without a token, unlike Play Billing.
        return this;
    }
}
