// Stand-in for Mintegral's bidding interstitial video handler (no reachable registry serves the SDK); the code finds it by class.
// Host hooks: new MBBidInterstitialVideoHandler(placementId, unitId, creativeId); hostLoad(creative) keeps the creative in `campaign`;
// hostShow(activity, page) starts MBRewardVideoActivity (the creative in the host's WebView).
package com.mbridge.msdk.interstitialvideo.out;

import android.app.Activity;
import android.content.Intent;
import android.webkit.WebView;

import com.mbridge.msdk.foundation.entity.CampaignEx;
import com.mbridge.msdk.out.MBridgeIds;
import com.mbridge.msdk.reward.player.MBRewardVideoActivity;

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

    public void hostShow(Activity from, WebView page) {
        MBRewardVideoActivity.campaign = campaign;
        MBRewardVideoActivity.page = page;
        from.startActivity(new Intent(from, MBRewardVideoActivity.class));
    }
}
