package com.android.billingclient.api;

import java.util.List;

/**
 * Plain stand-in for Play Billing's listener of purchase flows' outcomes.
 */
public interface PurchasesUpdatedListener
{
    void onPurchasesUpdated(BillingResult billingResult, List<Purchase> purchases);
}
