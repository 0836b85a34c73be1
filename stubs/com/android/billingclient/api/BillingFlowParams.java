package com.android.billingclient.api;

import java.util.List;

/**
 * Plain stand-in for Play Billing's purchase flow request: the product to buy. Its builders are
 * the objects themselves.
 */
public class BillingFlowParams
{
    List<ProductDetailsParams> products;

    public static BillingFlowParams newBuilder()
    {
        return new BillingFlowParams();
    }

    public BillingFlowParams setProductDetailsParamsList(List<ProductDetailsParams> products)
    {
        this.products = products;
        return this;
    }

    public BillingFlowParams build()
    {
        // Builds even with no products set, which Play Billing's build rejects.
        return this;
    }

    public static class ProductDetailsParams
    {
        ProductDetails details;

        public static ProductDetailsParams newBuilder()
        {
            return new ProductDetailsParams();
        }

        public ProductDetailsParams setProductDetails(ProductDetails details)
        {
            this.details = details;
            return this;
        }

        public ProductDetailsParams build()
        {
            return this;
        }
    }
}
