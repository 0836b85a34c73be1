package com.fyber.fairbid.ads.mediation;

/**
 * Plain stand-in for FairBid's description of a mediated ad network.
 */
public class MediatedNetwork
{
    private final String name;
    private final String version;

    public MediatedNetwork(String name, String version)
    {
        this.name = name;
        this.version = version;
    }

    public String getName()
    {
        return name;
    }

    public String getVersion()
    {
        return version;
    }
}
