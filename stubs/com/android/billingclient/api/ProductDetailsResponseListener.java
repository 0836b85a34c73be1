package com.android.billingclient.api;

import java.util.List;

/**
 * Plain stand-in for Play Billing's listener of product details queries.
 */
public interface ProductDetailsResponseListener
{
    void onProductDetailsResponse(BillingResult billingResult, List<ProductDetails> productDetailsList);
}
