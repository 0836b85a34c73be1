package com.android.billingclient.api;

import java.util.List;

/**
 * Plain stand-in for Play Billing's purchase: one paid product, its token, and whether the store
 * has its acknowledgement.
 */
public class Purchase
{
    private static int tokens;
    private final String productId;
    private final String token = "token" + ++tokens;
    boolean acknowledged;

    Purchase(String productId)
    {
        this.productId = productId;
    }

    public List<String> getProducts()
    {
        return List.of(productId);
    }

    public String getPurchaseToken()
    {
        return token;
    }

    public boolean isAcknowledged()
    {
        return acknowledged;
    }

    public int getPurchaseState()
    {
        // Always purchased here; Play Billing can also report a pending purchase.
        return PurchaseState.PURCHASED;
    }

    public @interface PurchaseState
    {
        int PURCHASED = 1;
    }
}
