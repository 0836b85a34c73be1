/*
 * Asks the User Messaging Platform for the consent state, shows its form when one is required, and
 * starts ads through MyFyber only when canRequestAds is true. doInitAds_ConsentGiven records that
 * ads were started this way. revokeConsent resets the stored consent. Both methods use
 * MyQtActivity.m_instance, so the activity must exist before either is called.
 */
package org.qtproject.qt.android.bindings;

import android.util.Log;

import com.google.android.ump.ConsentInformation;
import com.google.android.ump.ConsentRequestParameters;
import com.google.android.ump.UserMessagingPlatform;

/**
 * Consent through Google's User Messaging Platform. The ads start once consent allows requesting
 * them.
 */
public class MyCMP {

    /**
     * Set only in getConsent's form callback and never cleared in this class.
     */
    public static boolean doInitAds_ConsentGiven = false;
    public static ConsentInformation consentInformation;

    public static void getConsent() {
        consentInformation = UserMessagingPlatform.getConsentInformation(MyQtActivity.m_instance);
        consentInformation.requestConsentInfoUpdate(
            MyQtActivity.m_instance,
            new ConsentRequestParameters.Builder().build(),
            () -> UserMessagingPlatform.loadAndShowConsentFormIfRequired(MyQtActivity.m_instance, formError -> {
                if (formError != null) {
                    Log.d(MyConstants.LOG_TAG, "CMP-> consent form failed: " + formError.getMessage());
                }
                // Checked even after a form error, because consent stored earlier can still permit
                // ads.
                if (consentInformation.canRequestAds()) {
                    doInitAds_ConsentGiven = true;
                    MyFyber.initAds();
                }
            }),
            formError -> Log.d(MyConstants.LOG_TAG, "CMP-> consent update failed: " + formError.getMessage())
        );
    }

    public static void revokeConsent() {
        consentInformation = UserMessagingPlatform.getConsentInformation(MyQtActivity.m_instance);
        consentInformation.reset();
    }
}
