/*
 * Static bridge that takes product lists and purchase requests from the Qt side and forwards them
 * to BillingDataSource on the UI thread. requestInAppInfo fills the shared allProducts and
 * consumables arrays. Each purchase-related method first rebuilds billingDataSource from those
 * arrays through refreshBillingDataSource, so requestInAppInfo needs to run before purchase or
 * restore. The native methods are the channel back to native code for prices, purchase results and
 * restore info.
 */
package org.qtproject.qt.android.bindings;

import android.util.Log;

import java.util.ArrayList;

public class MyGoogleInApp{

    public static native void setSendPrices(String myPriceList);
    public static native void setSendPurchaseResult(String myPriceList);
    public static native void setSendRestoreInfo(String myRestoreInfo);

    public static MyGoogleInApp m_instance = null;
    /**
     * Both arrays start empty, so a billing source built before requestInAppInfo is given no
     * products.
     */
    public static String[] allProducts = new String[]{};
    public static String[] consumables = new String[]{};
    public static BillingDataSource billingDataSource;

    public static void initGoogleInApp() {
        if (null == m_instance) {
            m_instance = new MyGoogleInApp();
        }
        Log.i(MyConstants.LOG_TAG, "onInitGoogleInApp");
    }

    public static void requestInAppInfo(final String myList) {
        Log.i(MyConstants.LOG_TAG, "requestInAppInfo: " + myList);
        // Only this method checks for initialization; the others post their work regardless.
        if (null == m_instance) return;
        MyQtActivity.m_instance.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                //it expects allProducts in the form string: "product1;product2;"
                allProducts = myList.split(";");
                ArrayList<String> consumableProducts = new ArrayList<>();
                // The split drops trailing empty strings, so "gold100;noads;" gives [gold100,
                // noads]; any id containing "gold" anywhere is treated as consumable, so only
                // gold100 lands in consumables.
                for (String iter : allProducts) {
                    if (iter.indexOf("gold") >= 0) consumableProducts.add(iter);
                }
                consumables = consumableProducts.toArray(new String[0]);
                Log.i(MyConstants.LOG_TAG, "GBPL6 requestInAppInfo(consumables): " + String.join(",", consumables));
                refreshBillingDataSource();
            }
        });
    }

    public static void refreshBillingDataSource() {
        MyQtActivity.m_instance.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Log.i(MyConstants.LOG_TAG, "refreshBillingDataSource!!!");
                // The arrays are read when this runnable runs, so it uses the latest
                // requestInAppInfo result; the third argument is always an empty array.
                billingDataSource = BillingDataSource.getInstance(
                MyQtActivity.m_instance.getApplication(),
                allProducts,
                new String[]{},
                consumables
                );
            }
        });
    }

    public static void restorePurchases() {
        MyQtActivity.m_instance.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // runOnUiThread runs immediately when already on the UI thread, so this refresh
                // finishes before the null check below.
                refreshBillingDataSource();
                if(billingDataSource==null) return;
                billingDataSource.restorePurchases();
            }
        });
    }

    public static void purchase(final String myProduct) {
        MyQtActivity.m_instance.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                refreshBillingDataSource();
                if(billingDataSource==null) return;
                billingDataSource.launchBillingFlow(MyQtActivity.m_instance, myProduct);
            }
        });
    }

    public static void notifySuccess(final String myProduct){
        MyQtActivity.m_instance.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                refreshBillingDataSource();
                if(billingDataSource==null) return;
                Log.i(MyConstants.LOG_TAG, "notifySuccess " + myProduct);
                // Called after the native side reports success, so a consumable can be bought
                // again once consumed.
                billingDataSource.consumeInappPurchase(myProduct);
            }
        });
    }
}
