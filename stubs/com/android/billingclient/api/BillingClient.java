package com.android.billingclient.api;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Plain stand-in for Play Billing's client, with the store behind it: it sells the products of
 * catalogue, every purchase is cancelled unless a test's own call sets payNext, and it keeps
 * owned purchases, their acknowledgement and consumption for the life of the process. Answers
 * are posted to the main looper. Its builder is the client itself.
 */
public class BillingClient
{
    /** For a test's own call: the products sold, id to formatted price. Empty until then. */
    public static final Map<String, String> catalogue = new HashMap<>();
    /** The owned purchases by product id; a test reads them, or empties them. */
    public static final Map<String, Purchase> owned = new HashMap<>();
    /** For a test's own call: the next purchase is paid. Cleared by that purchase. */
    public static boolean payNext;

    private final Handler handler = new Handler(Looper.getMainLooper());
    private PurchasesUpdatedListener listener;
    private boolean ready;

    public static BillingClient newBuilder(Context context)
    {
        return new BillingClient();
    }

    public BillingClient setListener(PurchasesUpdatedListener listener)
    {
        this.listener = listener;
        return this;
    }

    public BillingClient enablePendingPurchases(PendingPurchasesParams params)
    {
        return this;
    }

    public BillingClient build()
    {
        // Unlike Play Billing, whose build rejects a client with no purchases listener or with
        // pending purchases not enabled, this build never checks either.
        return this;
    }

    public void startConnection(BillingClientStateListener stateListener)
    {
        // Setup here always ends with OK, and onBillingServiceDisconnected is never called, which
        // Play Billing calls when its service drops.
        handler.post(() -> {
            ready = true;
            stateListener.onBillingSetupFinished(new BillingResult(BillingResponseCode.OK));
        });
    }

    public void endConnection()
    {
        ready = false;
    }

    public boolean isReady()
    {
        return ready;
    }

    public void queryProductDetailsAsync(QueryProductDetailsParams params, ProductDetailsResponseListener detailsListener)
    {
        List<ProductDetails> details = new ArrayList<>();
        for (QueryProductDetailsParams.Product product : params.products) {
            String price = catalogue.get(product.productId);
            if (ready && price != null) details.add(new ProductDetails(product.productId, price));
        }
        BillingResult result = result(BillingResponseCode.OK);
        handler.post(() -> detailsListener.onProductDetailsResponse(result, details));
    }

    public BillingResult launchBillingFlow(Activity activity, BillingFlowParams params)
    {
        // The activity goes unused and no purchase screen appears; the outcome is decided at once
        // by owned and payNext.
        String productId = params.products.get(0).details.getProductId();
        if (ready) handler.post(() -> {
            if (owned.containsKey(productId)) {
                listener.onPurchasesUpdated(new BillingResult(BillingResponseCode.ITEM_ALREADY_OWNED), null);
            } else if (payNext) {
                payNext = false;
                Purchase purchase = new Purchase(productId);
                owned.put(productId, purchase);
                listener.onPurchasesUpdated(new BillingResult(BillingResponseCode.OK), List.of(purchase));
            } else {
                listener.onPurchasesUpdated(new BillingResult(BillingResponseCode.USER_CANCELED), null);
            }
        });
        return result(BillingResponseCode.OK);
    }

    public void acknowledgePurchase(AcknowledgePurchaseParams params, AcknowledgePurchaseResponseListener ackListener)
    {
        Purchase purchase = find(params.token);
        BillingResult result = result(purchase == null ? BillingResponseCode.ITEM_NOT_OWNED : BillingResponseCode.OK);
        handler.post(() -> {
            if (result.getResponseCode() == BillingResponseCode.OK) purchase.acknowledged = true;
            ackListener.onAcknowledgePurchaseResponse(result);
        });
    }

    public void consumeAsync(ConsumeParams params, ConsumeResponseListener consumeListener)
    {
        Purchase purchase = find(params.token);
        BillingResult result = result(purchase == null ? BillingResponseCode.ITEM_NOT_OWNED : BillingResponseCode.OK);
        handler.post(() -> {
            if (result.getResponseCode() == BillingResponseCode.OK) owned.values().remove(purchase);
            consumeListener.onConsumeResponse(result, params.token);
        });
    }

    public void queryPurchasesAsync(QueryPurchasesParams params, PurchasesResponseListener purchasesListener)
    {
        List<Purchase> purchases = ready ? new ArrayList<>(owned.values()) : new ArrayList<>();
        BillingResult result = result(BillingResponseCode.OK);
        handler.post(() -> purchasesListener.onQueryPurchasesResponse(result, purchases));
    }

    /** The given code when connected, otherwise SERVICE_DISCONNECTED. */
    private BillingResult result(int code)
    {
        return new BillingResult(ready ? code : BillingResponseCode.SERVICE_DISCONNECTED);
    }

    private static Purchase find(String token)
    {
        for (Purchase purchase : owned.values()) {
            if (purchase.getPurchaseToken().equals(token)) return purchase;
        }
        return null;
    }

    public @interface BillingResponseCode
    {
        int SERVICE_DISCONNECTED = -1;
        int OK = 0;
        int USER_CANCELED = 1;
        int ITEM_ALREADY_OWNED = 7;
        int ITEM_NOT_OWNED = 8;
    }

    public @interface ProductType
    {
        String INAPP = "inapp";
    }
}
