package com.google.android.ump;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

/**
 * Plain stand-in for UMP's consent information: consent is not required (ads may be requested)
 * until a test requires it; then ads may be requested once the form has been answered with
 * consent. reset() forgets the answer.
 */
public class ConsentInformation
{
    static final ConsentInformation instance = new ConsentInformation();

    private static boolean required;
    private static boolean formGives;
    private static Boolean answer;

    /** For a test's own call: whether consent is required, and what the form answers. */
    public static void setForTest(boolean consentRequired, boolean formGivesConsent)
    {
        required = consentRequired;
        formGives = formGivesConsent;
        answer = null;
    }

    public interface OnConsentInfoUpdateSuccessListener
    {
        void onConsentInfoUpdateSuccess();
    }

    public interface OnConsentInfoUpdateFailureListener
    {
        void onConsentInfoUpdateFailure(FormError error);
    }

    public void requestConsentInfoUpdate(Activity activity, ConsentRequestParameters parameters,
                                         OnConsentInfoUpdateSuccessListener successListener,
                                         OnConsentInfoUpdateFailureListener failureListener)
    {
        // Always succeeds on the main looper and ignores the activity and parameters; UMP's update
        // asks the network and can fail.
        post(successListener::onConsentInfoUpdateSuccess);
    }

    public boolean canRequestAds()
    {
        return !required || Boolean.TRUE.equals(answer);
    }

    public void reset()
    {
        answer = null;
    }

    static void showFormIfRequired()
    {
        if (required && answer == null) {
            answer = formGives;
        }
    }

    static void post(Runnable work)
    {
        new Handler(Looper.getMainLooper()).post(work);
    }
}
