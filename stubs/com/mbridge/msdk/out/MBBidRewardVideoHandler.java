// Stand-in for Mintegral's bidding rewarded video handler (no reachable registry serves the SDK); the code finds it by class.
// Host hooks: new MBBidRewardVideoHandler(placementId, unitId, creativeId); hostLoad(creative) keeps the creative in `campaign`.
package com.mbridge.msdk.out;

import com.mbridge.msdk.foundation.entity.CampaignEx;

public class MBBidRewardVideoHandler {
    public final MBridgeIds ids;
    public final long creativeId;
    public CampaignEx campaign;

    public MBBidRewardVideoHandler(String placementId, String unitId, long creativeId) {
        this.ids = new MBridgeIds(placementId, unitId);
        this.creativeId = creativeId;
    }

    public void hostLoad(String creative) {
        campaign = new CampaignEx(ids.unitId, creativeId, creative);
    }
}
