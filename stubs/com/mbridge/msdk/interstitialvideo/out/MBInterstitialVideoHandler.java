// Stand-in for Mintegral's interstitial video handler (no reachable registry serves the SDK).
// Host hooks: new MBInterstitialVideoHandler(placementId, unitId, creativeId); hostLoad(creative) keeps the creative in
// `campaign` and calls onLoadSuccess+onVideoLoadSuccess (an empty creative: onVideoLoadFail);
// hostShow(activity, page) starts MBRewardVideoActivity (the creative in the host's WebView), which calls
// onAdShow when it shows; hostClick/hostClose call onVideoAdClicked / onVideoComplete+onAdClose.
package com.mbridge.msdk.interstitialvideo.out;

import android.app.Activity;
import android.content.Intent;
import android.webkit.WebView;

import com.mbridge.msdk.foundation.entity.CampaignEx;
import com.mbridge.msdk.out.MBridgeIds;
import com.mbridge.msdk.out.RewardInfo;
import com.mbridge.msdk.reward.player.MBRewardVideoActivity;

public class MBInterstitialVideoHandler {
    public final MBridgeIds ids;
    public final long creativeId;
    public CampaignEx campaign;
    public InterstitialVideoListener listener;

    public MBInterstitialVideoHandler(String placementId, String unitId, long creativeId) {
        this.ids = new MBridgeIds(placementId, unitId);
        this.creativeId = creativeId;
    }

    public void setInterstitialVideoListener(InterstitialVideoListener listener) {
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

    public void hostShow(Activity from, WebView page) {
        MBRewardVideoActivity.campaign = campaign;
        MBRewardVideoActivity.page = page;
        MBRewardVideoActivity.onShown = () -> listener.onAdShow(ids);
        from.startActivity(new Intent(from, MBRewardVideoActivity.class));
    }

    public void hostClick() {
        listener.onVideoAdClicked(ids);
    }

    public void hostClose() {
        listener.onVideoComplete(ids);
        listener.onAdClose(ids, new RewardInfo(true));
    }
}
