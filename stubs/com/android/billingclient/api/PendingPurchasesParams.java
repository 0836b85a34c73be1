package com.android.billingclient.api;

/**
 * Plain stand-in for Play Billing's pending purchases setting (this store never leaves a purchase
 * pending). Its builder is the object itself.
 */
public class PendingPurchasesParams
{
    public static PendingPurchasesParams newBuilder()
    {
        return new PendingPurchasesParams();
    }

    public PendingPurchasesParams enableOneTimeProducts()
    {
        // Sets nothing; the stub client never reads it.
        return this;
    }

    public PendingPurchasesParams build()
    {
        return this;
    }
}
