// Stand-in for IronSource / LevelPlay, which no reachable registry serves: only what the project calls.
package com.ironsource.mediationsdk.impressionData;

import org.json.JSONObject;

// An impression's data, read from its JSON: auctionId, adUnit, adNetwork, instanceName, instanceId,
// placement, precision, revenue.
public class ImpressionData {
    public final String auctionId;
    public final String adUnit;
    public final String adNetwork;
    public final String instanceName;
    public final String instanceId;
    public final String placement;
    public final String precision;
    public final Double revenue;

    public ImpressionData(JSONObject json) {
        auctionId = json.optString("auctionId");
        adUnit = json.optString("adUnit");
        adNetwork = json.optString("adNetwork");
        instanceName = json.optString("instanceName");
        instanceId = json.optString("instanceId");
        placement = json.optString("placement");
        precision = json.optString("precision");
        revenue = json.has("revenue") ? json.optDouble("revenue") : null;
    }

    /**
     * Only four getters exist here; the SDK's class also offers getters such as getAdUnit,
     * getInstanceName and getPlacement, which this stub exposes only as public fields.
     */
    public String getAuctionId() {
        return auctionId;
    }

    public String getAdNetwork() {
        return adNetwork;
    }

    public String getPrecision() {
        return precision;
    }

    public Double getRevenue() {
        return revenue;
    }

    @Override
    public String toString() {
        return "ImpressionData{auctionId=" + auctionId + ", adUnit=" + adUnit + ", adNetwork=" + adNetwork
                + ", instanceName=" + instanceName + ", revenue=" + revenue + "}";
    }
}
