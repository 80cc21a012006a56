// Stand-in for Mintegral's loaded campaign (no reachable registry serves the SDK): the Mintegral
// handler stand-ins build one from the creative the host loads. Ids are fresh for every load.
package com.mbridge.msdk.foundation.entity;

import java.util.UUID;

public class CampaignEx {
    private final String id = UUID.randomUUID().toString();
    private final String requestId = UUID.randomUUID().toString();
    private final long creativeId;
    private final String campaignUnitId;
    private final String adHtml;

    public CampaignEx(String campaignUnitId, long creativeId, String adHtml) {
        this.campaignUnitId = campaignUnitId;
        this.creativeId = creativeId;
        this.adHtml = adHtml;
    }

    public String getAdHtml() {
        return adHtml;
    }

    public long getCreativeId() {
        return creativeId;
    }

    public String getId() {
        return id;
    }

    public String getRequestId() {
        return requestId;
    }

    public String getCampaignUnitId() {
        return campaignUnitId;
    }
}
