/*
 * Turns a single Play Billing client's asynchronous callbacks into the messages that MyGoogleInApp
 * passes to Qt. getInstance builds the instance, and its constructor starts connecting. Prices are
 * queried when setup succeeds, or when a new product list arrives on a client that is already
 * ready. The answer fills the details map, and launchBillingFlow can only buy products found
 * there. onPurchasesUpdated reports each result and acknowledges paid purchases, while
 * consumeInappPurchase and restorePurchases look up owned purchases. The static instance, the
 * connecting flag, the product list and the details cache are shared by every entry point.
 */
package org.qtproject.qt.android.bindings;

import android.app.Activity;
import android.app.Application;
import android.util.Log;

import com.android.billingclient.api.AcknowledgePurchaseParams;
import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingClient.BillingResponseCode;
import com.android.billingclient.api.BillingClientStateListener;
import com.android.billingclient.api.BillingFlowParams;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.ConsumeParams;
import com.android.billingclient.api.PendingPurchasesParams;
import com.android.billingclient.api.ProductDetails;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.PurchasesResponseListener;
import com.android.billingclient.api.PurchasesUpdatedListener;
import com.android.billingclient.api.QueryProductDetailsParams;
import com.android.billingclient.api.QueryPurchasesParams;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The one Google Play Billing connection of MyGoogleInApp, on the main thread. The Qt side hears
 * through MyGoogleInApp's natives, each message a list of fields each ended by ';':
 * setSendPrices "id;price;id;price;" (the store's formatted price of each product it knows),
 * setSendPurchaseResult "id;1;" when the product was bought, "id;0;" when not,
 * setSendRestoreInfo "id;id;" (the owned products, "" for none).
 */
public class BillingDataSource implements PurchasesUpdatedListener, BillingClientStateListener {

    /**
     * Null until the first getInstance call, and null again after destroy.
     */
    private static BillingDataSource instance;
    private final BillingClient billingClient;
    /**
     * True from startConnection until one of the two connection callbacks runs, so resume never
     * starts a second connection while one is pending.
     */
    private boolean connecting;
    /**
     * Starts empty, so the first non-empty list that getInstance receives always differs and gets
     * priced; until then queryPrices does nothing.
     */
    private String[] products = new String[]{};
    /**
     * Replaced on every getInstance call, even when the product list is unchanged.
     */
    private List<String> consumables;
    /**
     * Filled only by the price answer and never cleared here, so entries from an earlier product
     * list stay buyable.
     */
    private final Map<String, ProductDetails> details = new HashMap<>();
    /**
     * Set only when a flow launches; it names the product in the failure report of
     * onPurchasesUpdated, whose purchase list then gives no id.
     */
    private String buying;

    /**
     * Hands the instance the product lists; new lists are priced again. No subscriptions are sold:
     * their list is unused. autoConsumeProducts are consumed only by consumeInappPurchase, once
     * the game has granted them; other products stay owned.
     */
    public static BillingDataSource getInstance(Application application, String[] inappProducts,
            String[] subscriptionProducts, String[] autoConsumeProducts) {
        if (instance == null) instance = new BillingDataSource(application);
        instance.consumables = Arrays.asList(autoConsumeProducts);
        // Arrays.equals compares contents, so passing {"gold100","noads"} a second time sends no
        // new query.
        if (!Arrays.equals(instance.products, inappProducts)) {
            instance.products = inappProducts;
            // On a client that is not ready the list is only stored, and onBillingSetupFinished
            // prices it once connected.
            if (instance.billingClient.isReady()) instance.queryPrices();
        }
        return instance;
    }

    private BillingDataSource(Application application) {
        // Lets one-time purchases arrive in the pending state, which onPurchasesUpdated reports as
        // not bought.
        billingClient = BillingClient.newBuilder(application).setListener(this)
                .enablePendingPurchases(PendingPurchasesParams.newBuilder().enableOneTimeProducts().build())
                .build();
        resume();
    }

    @Override
    public void onBillingSetupFinished(BillingResult result) {
        // Cleared on every outcome, so a later resume can retry after a failed setup.
        connecting = false;
        Log.i(MyConstants.LOG_TAG, "Billing setup: " + result.getResponseCode());
        // A failed setup leaves details empty, so every purchase fails until resume reconnects.
        if (result.getResponseCode() == BillingResponseCode.OK) queryPrices();
    }

    @Override
    public void onBillingServiceDisconnected() {
        connecting = false;
        Log.i(MyConstants.LOG_TAG, "Billing disconnected");
    }

    private void queryPrices() {
        // An empty list sends no message at all, unlike a list of unknown ids, which sends "".
        if (products.length == 0) return;
        List<QueryProductDetailsParams.Product> list = new ArrayList<>();
        for (String id : products) {
            list.add(QueryProductDetailsParams.Product.newBuilder().setProductId(id)
                    .setProductType(BillingClient.ProductType.INAPP).build());
        }
        // All ids go in one INAPP request; ids the store does not know are absent from the answer
        // and so from the message.
        billingClient.queryProductDetailsAsync(QueryProductDetailsParams.newBuilder().setProductList(list).build(),
                (result, productDetails) -> {
                    StringBuilder prices = new StringBuilder();
                    for (ProductDetails d : productDetails) {
                        details.put(d.getProductId(), d);
                        prices.append(d.getProductId()).append(';')
                                .append(d.getOneTimePurchaseOfferDetails().getFormattedPrice()).append(';');
                    }
                    Log.i(MyConstants.LOG_TAG, "Prices (" + result.getResponseCode() + "): " + prices);
                    // Sent whatever the response code.
                    MyGoogleInApp.setSendPrices(prices.toString());
                });
    }

    /** Only a product whose price came can be bought. */
    public void launchBillingFlow(Activity activity, String productId) {
        // An unknown id, or one whose price never came, has no details and fails at once without
        // opening a flow.
        ProductDetails d = details.get(productId);
        if (d != null && billingClient.launchBillingFlow(activity, BillingFlowParams.newBuilder()
                .setProductDetailsParamsList(List.of(BillingFlowParams.ProductDetailsParams.newBuilder()
                        .setProductDetails(d).build())).build()).getResponseCode() == BillingResponseCode.OK) {
            buying = productId;
        } else {
            // Covers both missing details and a launch the client refused, so Qt always hears a
            // result.
            sendPurchaseResult(productId, false);
        }
    }

    @Override
    public void onPurchasesUpdated(BillingResult result, List<Purchase> purchases) {
        Log.i(MyConstants.LOG_TAG, "Purchase of " + buying + ": " + result.getResponseCode());
        // A cancel, an error or a null list reports the remembered product, e.g. "noads;0;".
        if (result.getResponseCode() != BillingResponseCode.OK || purchases == null) {
            sendPurchaseResult(buying, false);
            return;
        }
        for (Purchase p : purchases) {
            // A pending purchase is not paid yet: it comes here again when it is.
            boolean bought = p.getPurchaseState() == Purchase.PurchaseState.PURCHASED;
            for (String id : p.getProducts()) sendPurchaseResult(id, bought);
            // Only paid purchases that are not yet acknowledged are acknowledged; Play refunds
            // purchases left unacknowledged.
            if (bought && !p.isAcknowledged()) {
                billingClient.acknowledgePurchase(
                        AcknowledgePurchaseParams.newBuilder().setPurchaseToken(p.getPurchaseToken()).build(),
                        r -> Log.i(MyConstants.LOG_TAG, "Acknowledged: " + r.getResponseCode()));
            }
        }
    }

    private static void sendPurchaseResult(String productId, boolean bought) {
        // ("noads", true) gives "noads;1;".
        MyGoogleInApp.setSendPurchaseResult(productId + (bought ? ";1;" : ";0;"));
    }

    private void queryPurchases(PurchasesResponseListener listener) {
        billingClient.queryPurchasesAsync(
                QueryPurchasesParams.newBuilder().setProductType(BillingClient.ProductType.INAPP).build(), listener);
    }

    public void consumeInappPurchase(String productId) {
        // Other ids return at once and stay owned, so buying them again fails.
        if (!consumables.contains(productId)) return;
        queryPurchases((result, purchases) -> {
            for (Purchase p : purchases) {
                // Every owned purchase holding the id is consumed, after which the product can be
                // bought again.
                if (!p.getProducts().contains(productId)) continue;
                billingClient.consumeAsync(ConsumeParams.newBuilder().setPurchaseToken(p.getPurchaseToken()).build(),
                        (r, token) -> Log.i(MyConstants.LOG_TAG, "Consumed " + productId + ": " + r.getResponseCode()));
            }
        });
    }

    public void restorePurchases() {
        queryPurchases((result, purchases) -> {
            StringBuilder owned = new StringBuilder();
            for (Purchase p : purchases) {
                // Pending purchases are not listed as owned.
                if (p.getPurchaseState() != Purchase.PurchaseState.PURCHASED) continue;
                for (String id : p.getProducts()) owned.append(id).append(';');
            }
            Log.i(MyConstants.LOG_TAG, "Owned (" + result.getResponseCode() + "): " + owned);
            // Sent whatever the response code; with nothing owned the text is "".
            MyGoogleInApp.setSendRestoreInfo(owned.toString());
        });
    }

    /** Reconnects unless connected or connecting. */
    public void resume() {
        if (connecting || billingClient.isReady()) return;
        // Set before startConnection, since the callback that clears it comes later.
        connecting = true;
        billingClient.startConnection(this);
    }

    /** An ended client is not used again: the next getInstance makes a new instance. */
    public void destroy() {
        billingClient.endConnection();
        // The next getInstance builds and connects a new client whose product list starts empty,
        // so it prices again.
        instance = null;
    }
}
