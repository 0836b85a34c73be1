package com.fyber.fairbid.user;

import android.content.Context;

/**
 * Plain stand-in for FairBid's user privacy settings: it keeps the GDPR and LGPD consent.
 */
public class UserInfo
{
    /** Kept for a test to read. */
    public static boolean gdprConsent;
    public static boolean lgpdConsent;

    public static void setGdprConsent(boolean consent, Context context)
    {
        // Only stored; no ad request here reads it.
        gdprConsent = consent;
    }

    public static void setLgpdConsent(boolean consent, Context context)
    {
        lgpdConsent = consent;
    }
}
