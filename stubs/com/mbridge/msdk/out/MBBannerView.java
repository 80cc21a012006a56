// Stand-in for Mintegral's banner view (no reachable registry serves the SDK).
// Host hooks: new MBBannerView(placementId, unitId, creativeId); hostLoad(creative) keeps the creative in
// `campaign` and calls onLoadSuccessed (an empty creative: onLoadFailed); hostShow/hostClick/hostClose
// call onLogImpression / onClick+onLeaveApp / onCloseBanner.
package com.mbridge.msdk.out;

import com.mbridge.msdk.foundation.entity.CampaignEx;

public class MBBannerView {
    public final MBridgeIds ids;
    public final long creativeId;
    public CampaignEx campaign;
    public BannerAdListener listener;

    public MBBannerView(String placementId, String unitId, long creativeId) {
        this.ids = new MBridgeIds(placementId, unitId);
        this.creativeId = creativeId;
    }

    public void setBannerAdListener(BannerAdListener listener) {
        this.listener = listener;
    }

    public void hostLoad(String creative) {
        if (creative == null || creative.isEmpty()) {
            listener.onLoadFailed(ids, "no fill");
            return;
        }
        campaign = new CampaignEx(ids.unitId, creativeId, creative);
        listener.onLoadSuccessed(ids);
    }

    public void hostShow() {
        listener.onLogImpression(ids);
    }

    public void hostClick() {
        listener.onClick(ids);
        listener.onLeaveApp(ids);
    }

    public void hostClose() {
        listener.onCloseBanner(ids);
    }
}
