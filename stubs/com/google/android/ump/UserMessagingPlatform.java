package com.google.android.ump;

import android.app.Activity;
import android.content.Context;

/**
 * Plain stand-in for Google's User Messaging Platform (consent). There is one consent state; its
 * form is "shown" only when consent is required and not yet answered, and then gives the answer
 * a test set with ConsentInformation.setForTest.
 */
public class UserMessagingPlatform
{
    public static ConsentInformation getConsentInformation(Context context)
    {
        return ConsentInformation.instance;
    }

    public static void loadAndShowConsentFormIfRequired(Activity activity, ConsentForm.OnConsentFormDismissedListener listener)
    {
        ConsentInformation.post(() -> {
            ConsentInformation.showFormIfRequired();
            // Always null: no form is shown and no error is reported, unlike UMP.
            listener.onConsentFormDismissed(null);
        });
    }
}
