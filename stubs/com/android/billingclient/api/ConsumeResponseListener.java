package com.android.billingclient.api;

/**
 * Plain stand-in for Play Billing's listener of consumptions.
 */
public interface ConsumeResponseListener
{
    void onConsumeResponse(BillingResult billingResult, String purchaseToken);
}
