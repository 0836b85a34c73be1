package com.fyber.fairbid.ads;

import java.util.Locale;

/**
 * Plain stand-in for FairBid's data about one shown (or failed) ad: fixed placeholder values.
 */
public class ImpressionData
{
    public enum PlacementType
    {
        BANNER, INTERSTITIAL, REWARDED;

        public int getInternalCode()
        {
            return ordinal();
        }
    }

    private final PlacementType placementType;
    private final String placementId;

    ImpressionData(PlacementType placementType, String placementId)
    {
        this.placementType = placementType;
        this.placementId = placementId;
    }

    /**
     * Fixed values here, unlike FairBid, whose data names the network that served the ad.
     */
    public String getDemandSource()
    {
        return "StandIn";
    }

    public PlacementType getPlacementType()
    {
        return placementType;
    }

    public String getNetworkInstanceId()
    {
        return placementId;
    }

    public double getNetPayout()
    {
        return 0.002;
    }

    public String getCurrency()
    {
        return "USD";
    }

    public String getRenderingSdk()
    {
        return "StandIn";
    }

    public String getJsonString()
    {
        return String.format(Locale.ROOT, "{\"demand_source\":\"%s\",\"placement_type\":\"%s\",\"network_instance_id\":\"%s\",\"net_payout\":%s,\"currency\":\"%s\",\"rendering_sdk\":\"%s\"}",
            getDemandSource(), placementType, placementId, getNetPayout(), getCurrency(), getRenderingSdk());
    }

    @Override
    public String toString()
    {
        return getJsonString();
    }
}
