package com.android.billingclient.api;

/**
 * Plain stand-in for Play Billing's listener of acknowledgements.
 */
public interface AcknowledgePurchaseResponseListener
{
    void onAcknowledgePurchaseResponse(BillingResult billingResult);
}
