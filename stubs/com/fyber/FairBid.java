package com.fyber;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

import com.fyber.fairbid.ads.mediation.MediatedNetwork;
import com.fyber.fairbid.ads.mediation.MediationStartedListener;

/**
 * Plain stand-in for the FairBid ad mediation SDK's entry point. configureForAppId returns the
 * builder, and start reports one started network to its listener. No ad network is reached: the
 * ad classes fill every request with a placeholder unless a test says otherwise below.
 */
public class FairBid
{
    /** For a test's own call: false makes requests go unfilled. */
    public static boolean fills = true;
    /** For a test's own call: false makes shows fail. */
    public static boolean shows = true;

    private MediationStartedListener listener;

    public static FairBid configureForAppId(String appId)
    {
        return new FairBid();
    }

    public FairBid enableLogs()
    {
        return this;
    }

    public FairBid disableAutoRequesting()
    {
        return this;
    }

    public FairBid withMediationStartedListener(MediationStartedListener listener)
    {
        this.listener = listener;
        return this;
    }

    public void start(Activity activity)
    {
        // Reports one fixed network and never calls onNetworkFailedToStart, and the app id and
        // activity go unused.
        new Handler(Looper.getMainLooper()).post(() -> listener.onNetworkStarted(new MediatedNetwork("StandIn", "1.0")));
    }

    public static class Settings
    {
        /** Kept for a test to read. */
        public static boolean muted;

        /**
         * Only stored here, since no ad in this stub plays sound.
         */
        public static void setMuted(boolean muted)
        {
            Settings.muted = muted;
        }
    }
}
