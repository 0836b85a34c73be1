/*
 * Replaces the native methods; price and purchase strings reach QtSide only, never C++.
 */
package org.qtproject.qt.android.bindings.qtside;

import org.qtproject.qt.android.bindings.MyGoogleInApp;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/**
 * Stand-in for the Qt side's receivers of MyGoogleInApp's native methods (a Robolectric shadow).
 */
@Implements(MyGoogleInApp.class)
public class QtSideInApp
{
    @Implementation
    protected static void setSendPrices(String myPriceList)
    {
        QtSide.receive("setSendPrices", myPriceList);
    }

    @Implementation
    protected static void setSendPurchaseResult(String myPriceList)
    {
        QtSide.receive("setSendPurchaseResult", myPriceList);
    }

    @Implementation
    protected static void setSendRestoreInfo(String myRestoreInfo)
    {
        QtSide.receive("setSendRestoreInfo", myRestoreInfo);
    }
}
