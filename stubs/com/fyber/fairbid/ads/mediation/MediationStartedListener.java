package com.fyber.fairbid.ads.mediation;

/**
 * Plain stand-in for FairBid's listener of mediated networks starting.
 */
public interface MediationStartedListener
{
    void onNetworkStarted(MediatedNetwork network);

    void onNetworkFailedToStart(MediatedNetwork network, String reason);
}
