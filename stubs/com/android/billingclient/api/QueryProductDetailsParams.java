package com.android.billingclient.api;

import java.util.List;

/**
 * Plain stand-in for Play Billing's product details query: the products asked. Its builders are
 * the objects themselves.
 */
public class QueryProductDetailsParams
{
    List<Product> products;

    public static QueryProductDetailsParams newBuilder()
    {
        return new QueryProductDetailsParams();
    }

    public QueryProductDetailsParams setProductList(List<Product> products)
    {
        this.products = products;
        return this;
    }

    public QueryProductDetailsParams build()
    {
        return this;
    }

    public static class Product
    {
        String productId;

        public static Product newBuilder()
        {
            return new Product();
        }

        public Product setProductId(String productId)
        {
            this.productId = productId;
            return this;
        }

        public Product setProductType(String productType)
        {
            // Play Billing uses the type; here it is dropped.
            return this;
        }

        public Product build()
        {
            return this;
        }
    }
}
