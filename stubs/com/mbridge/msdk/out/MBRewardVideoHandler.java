// Stand-in for Mintegral's rewarded video handler (no reachable registry serves the SDK).
// Host hooks: new MBRewardVideoHandler(placementId, unitId, creativeId); hostLoad(creative) keeps the creative in
// `campaign` and calls onLoadSuccess+onVideoLoadSuccess (an empty creative: onVideoLoadFail);
// hostShow/hostClick/hostClose call onAdShow / onVideoAdClicked / onVideoComplete+onAdClose.
package com.mbridge.msdk.out;

import com.mbridge.msdk.foundation.entity.CampaignEx;

public class MBRewardVideoHandler {
    public final MBridgeIds ids;
    public final long creativeId;
    public CampaignEx campaign;
    public RewardVideoListener listener;

    public MBRewardVideoHandler(String placementId, String unitId, long creativeId) {
        this.ids = new MBridgeIds(placementId, unitId);
        this.creativeId = creativeId;
    }

    public void setRewardVideoListener(RewardVideoListener listener) {
        this.listener = listener;
    }

    public void hostLoad(String creative) {
        if (creative == null || creative.isEmpty()) {
            listener.onVideoLoadFail(ids, "no fill");
            return;
        }
        campaign = new CampaignEx(ids.unitId, creativeId, creative);
        listener.onLoadSuccess(ids);
        listener.onVideoLoadSuccess(ids);
    }

    public void hostShow() {
        listener.onAdShow(ids);
    }

    public void hostClick() {
        listener.onVideoAdClicked(ids);
    }

    public void hostClose() {
        listener.onVideoComplete(ids);
        listener.onAdClose(ids, new RewardInfo(true));
    }
}
