package com.android.billingclient.api;

/**
 * Plain stand-in for Play Billing's owned purchases query (this store has one-time products
 * only). Its builder is the object itself.
 */
public class QueryPurchasesParams
{
    public static QueryPurchasesParams newBuilder()
    {
        return new QueryPurchasesParams();
    }

    public QueryPurchasesParams setProductType(String productType)
    {
        // Ignored; Play Billing filters owned purchases by it.
        return this;
    }

    public QueryPurchasesParams build()
    {
        return this;
    }
}
