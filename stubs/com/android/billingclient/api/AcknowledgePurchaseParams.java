package com.android.billingclient.api;

/**
 * Plain stand-in for Play Billing's acknowledgement request: the purchase's token. Its builder is
 * the object itself.
 */
public class AcknowledgePurchaseParams
{
    String token;

    public static AcknowledgePurchaseParams newBuilder()
    {
        return new AcknowledgePurchaseParams();
    }

    public AcknowledgePurchaseParams setPurchaseToken(String token)
    {
        this.token = token;
        return this;
    }

    public AcknowledgePurchaseParams build()
    {
        return this;
    }
}
