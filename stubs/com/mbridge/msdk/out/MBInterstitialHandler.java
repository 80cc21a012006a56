// Stand-in for Mintegral's interstitial handler (no reachable registry serves the SDK).
// Host hooks: new MBInterstitialHandler(placementId, unitId, creativeId); hostLoad(creative) keeps the
// creative in `campaign` and calls onInterstitialLoadSuccess (an empty creative: onInterstitialLoadFail);
// hostShow(activity, page) starts MBRewardVideoActivity (the creative in the host's WebView), which calls
// onInterstitialShowSuccess when it shows; hostClick/hostClose call onInterstitialAdClick / onInterstitialClosed.
package com.mbridge.msdk.out;

import android.app.Activity;
import android.content.Intent;
import android.webkit.WebView;

import com.mbridge.msdk.foundation.entity.CampaignEx;
import com.mbridge.msdk.reward.player.MBRewardVideoActivity;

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

    public void hostShow(Activity from, WebView page) {
        MBRewardVideoActivity.campaign = campaign;
        MBRewardVideoActivity.page = page;
        MBRewardVideoActivity.onShown = () -> listener.onInterstitialShowSuccess(ids);
        from.startActivity(new Intent(from, MBRewardVideoActivity.class));
    }

    public void hostClick() {
        listener.onInterstitialAdClick(ids);
    }

    public void hostClose() {
        listener.onInterstitialClosed(ids);
    }
}
