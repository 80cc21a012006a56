// Stand-in for IronSource / LevelPlay, which no reachable registry serves: only what the project calls.
package com.ironsource.mediationsdk.adunit.adapter.utility;

import com.ironsource.mediationsdk.impressionData.ImpressionData;

// The ad described to listeners; it keeps the impression it was made from.
public class AdInfo {
    public final ImpressionData impressionData;

    public AdInfo(ImpressionData impressionData) {
        this.impressionData = impressionData;
    }

    public String getAdNetwork() {
        return impressionData.adNetwork;
    }

    public String getInstanceId() {
        return impressionData.instanceId;
    }

    public String getInstanceName() {
        return impressionData.instanceName;
    }

    public String getAdUnit() {
        return impressionData.adUnit;
    }

    public String getAuctionId() {
        return impressionData.auctionId;
    }

    @Override
    public String toString() {
        return "AdInfo{" + impressionData + "}";
    }
}
