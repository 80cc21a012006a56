// Stand-in for Mintegral's bidding interstitial video handler (no reachable registry serves the SDK); the code finds it by class.
// Host hooks: new MBBidInterstitialVideoHandler(placementId, unitId, creativeId); hostLoad(creative) keeps the creative in `campaign`.
package com.mbridge.msdk.interstitialvideo.out;

import com.mbridge.msdk.foundation.entity.CampaignEx;
import com.mbridge.msdk.out.MBridgeIds;

public class MBBidInterstitialVideoHandler {
    public final MBridgeIds ids;
    public final long creativeId;
    public CampaignEx campaign;

    public MBBidInterstitialVideoHandler(String placementId, String unitId, long creativeId) {
        this.ids = new MBridgeIds(placementId, unitId);
        this.creativeId = creativeId;
    }

    public void hostLoad(String creative) {
        campaign = new CampaignEx(ids.unitId, creativeId, creative);
    }
}
