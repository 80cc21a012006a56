// Stand-in for Mintegral's interstitial handler (no reachable registry serves the SDK).
// Host hooks: new MBInterstitialHandler(placementId, unitId, creativeId); hostLoad(creative) keeps the
// creative in `campaign` and calls onInterstitialLoadSuccess (an empty creative: onInterstitialLoadFail);
// hostShow/hostClick/hostClose call onInterstitialShowSuccess / onInterstitialAdClick / onInterstitialClosed.
package com.mbridge.msdk.out;

import com.mbridge.msdk.foundation.entity.CampaignEx;

public class MBInterstitialHandler {
    public final MBridgeIds ids;
    public final long creativeId;
    public CampaignEx campaign;
    public InterstitialListener listener;

    public MBInterstitialHandler(String placementId, String unitId, long creativeId) {
        this.ids = new MBridgeIds(placementId, unitId);
        this.creativeId = creativeId;
    }

    public void setInterstitialListener(InterstitialListener listener) {
        this.listener = listener;
    }

    public void hostLoad(String creative) {
        if (creative == null || creative.isEmpty()) {
            listener.onInterstitialLoadFail(ids, "no fill");
            return;
        }
        campaign = new CampaignEx(ids.unitId, creativeId, creative);
        listener.onInterstitialLoadSuccess(ids);
    }

    public void hostShow() {
        listener.onInterstitialShowSuccess(ids);
    }

    public void hostClick() {
        listener.onInterstitialAdClick(ids);
    }

    public void hostClose() {
        listener.onInterstitialClosed(ids);
    }
}
