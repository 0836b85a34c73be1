package com.android.billingclient.api;

/**
 * Plain stand-in for Play Billing's details of a one-time product: its id and formatted price.
 */
public class ProductDetails
{
    private final String productId;
    private final OneTimePurchaseOfferDetails offer;

    ProductDetails(String productId, String formattedPrice)
    {
        this.productId = productId;
        offer = new OneTimePurchaseOfferDetails(formattedPrice);
    }

    public String getProductId()
    {
        return productId;
    }

    public OneTimePurchaseOfferDetails getOneTimePurchaseOfferDetails()
    {
        // Never null here; Play Billing gives null for products without a one-time offer.
        return offer;
    }

    public static class OneTimePurchaseOfferDetails
    {
        private final String formattedPrice;

        OneTimePurchaseOfferDetails(String formattedPrice)
        {
            this.formattedPrice = formattedPrice;
        }

        public String getFormattedPrice()
        {
            return formattedPrice;
        }
    }
}
