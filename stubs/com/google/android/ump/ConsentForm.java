package com.google.android.ump;

/**
 * Plain stand-in for UMP's consent form; only its dismissed listener is used.
 */
public class ConsentForm
{
    public interface OnConsentFormDismissedListener
    {
        void onConsentFormDismissed(FormError error);
    }
}
