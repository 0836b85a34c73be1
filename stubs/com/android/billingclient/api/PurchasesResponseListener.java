package com.android.billingclient.api;

import java.util.List;

/**
 * Plain stand-in for Play Billing's listener of owned purchases queries.
 */
public interface PurchasesResponseListener
{
    void onQueryPurchasesResponse(BillingResult billingResult, List<Purchase> purchases);
}
