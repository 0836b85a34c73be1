/*
 * Robolectric tests of MyGoogleInApp's purchase flow through BillingDataSource. The tests drive
 * BillingClient's static catalogue of id-to-price entries, its owned purchases and its payNext
 * switch, and QtSide records messages to Qt. setUp destroys any earlier BillingDataSource so the
 * next init builds a fresh client, then resets the static product lists and fills the catalogue.
 * offer() then asks for prices and forgets that message, so each test asserts only on its own
 * calls.
 */
package org.qtproject.qt.android.bindings;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.android.billingclient.api.BillingClient;

import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.qtproject.qt.android.bindings.qtside.QtSide;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class MyGoogleInAppTest
{
    /**
     * Both catalogue entries in request order, each id and price ended by ';'.
     */
    private static final String PRICES = "setSendPrices(gold100;0,99 €;noads;1,99 €;)";
    private ActivityController<MyQtActivity> activity;

    @Before
    public void setUp()
    {
        // Without this, getInstance would hand back the connected client of an earlier test.
        if (MyGoogleInApp.billingDataSource != null) MyGoogleInApp.billingDataSource.destroy();
        MyGoogleInApp.m_instance = null;
        MyGoogleInApp.billingDataSource = null;
        MyGoogleInApp.allProducts = new String[]{};
        MyGoogleInApp.consumables = new String[]{};
        MyFyber.m_instance = null;
        MyGooglePlayGameServices.m_instance = null;
        BillingClient.catalogue.clear();
        BillingClient.owned.clear();
        BillingClient.payNext = false;
        activity = Robolectric.buildActivity(MyQtActivity.class).setup();
        MyGoogleInApp.initGoogleInApp();
        BillingClient.catalogue.put("gold100", "0,99 €");
        BillingClient.catalogue.put("noads", "1,99 €");
        QtSide.clear();
    }

    private static void idle()
    {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The Qt side lists its products and hears their prices. */
    private static void offer()
    {
        MyGoogleInApp.requestInAppInfo("gold100;noads;");
        idle();
        QtSide.clear();
    }

    private static void buy(String product)
    {
        // The next launched flow is paid; otherwise the flow ends unpaid.
        BillingClient.payNext = true;
        MyGoogleInApp.purchase(product);
        idle();
    }

    @Test
    public void requestInAppInfoSendsPricesOfKnownProducts()
    {
        MyGoogleInApp.requestInAppInfo("gold100;noads;");
        idle();
        // A list of unknown ids only still sends a message, with empty text.
        MyGoogleInApp.requestInAppInfo("unknown;");
        idle();
        assertEquals(List.of(PRICES, "setSendPrices()"), QtSide.calls);
    }

    @Test
    public void purchaseFailsUnpaidOrUnknown()
    {
        offer();
        MyGoogleInApp.purchase("noads");
        idle();
        // An unknown id has no details, so it fails at once, before any idle.
        MyGoogleInApp.purchase("unknown");
        assertEquals(List.of("setSendPurchaseResult(noads;0;)", "setSendPurchaseResult(unknown;0;)"), QtSide.calls);
        assertTrue(BillingClient.owned.isEmpty());
    }

    @Test
    public void paidPurchaseIsBoughtAndAcknowledged()
    {
        offer();
        buy("noads");
        assertEquals(List.of("setSendPurchaseResult(noads;1;)"), QtSide.calls);
        assertTrue(BillingClient.owned.get("noads").isAcknowledged());
    }

    @Test
    public void notifySuccessConsumesConsumablesOnly()
    {
        offer();
        buy("gold100");
        buy("noads");
        MyGoogleInApp.notifySuccess("gold100");
        MyGoogleInApp.notifySuccess("noads");
        idle();
        // The consumed gold100 can be bought again, while noads is still owned, so its second buy
        // reports 0.
        buy("gold100");
        buy("noads");
        assertEquals(List.of("setSendPurchaseResult(gold100;1;)", "setSendPurchaseResult(noads;1;)",
                "setSendPurchaseResult(gold100;1;)", "setSendPurchaseResult(noads;0;)"), QtSide.calls);
    }

    @Test
    public void restorePurchasesSendsOwnedProducts()
    {
        offer();
        MyGoogleInApp.restorePurchases();
        idle();
        buy("noads");
        MyGoogleInApp.restorePurchases();
        idle();
        // Before any buy, restore sends an empty list.
        assertEquals(List.of("setSendRestoreInfo()", "setSendPurchaseResult(noads;1;)", "setSendRestoreInfo(noads;)"),
                QtSide.calls);
    }

    @Test
    public void activityResumesBillingAndEndsIt()
    {
        offer();
        // Destroying the activity ends billing; the new activity reconnects and prices the same
        // products again.
        activity.pause().stop().destroy();
        Robolectric.buildActivity(MyQtActivity.class).setup();
        idle();
        assertEquals(List.of(PRICES), QtSide.calls);
    }
}
