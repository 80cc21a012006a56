// Stand-in for Mintegral's banner view (no reachable registry serves the SDK).
// Host hooks: new MBBannerView(context, placementId, unitId, creativeId); hostLoad(creative, page) keeps the
// creative in `campaign`, shows it in the host's WebView inside the view and calls onLoadSuccessed (an empty
// creative: onLoadFailed); hostShow/hostClick/hostClose call onLogImpression / onClick+onLeaveApp / onCloseBanner.
package com.mbridge.msdk.out;

import android.content.Context;
import android.webkit.WebView;
import android.widget.FrameLayout;

import com.mbridge.msdk.foundation.entity.CampaignEx;

public class MBBannerView extends FrameLayout {
    public final MBridgeIds ids;
    public final long creativeId;
    public CampaignEx campaign;
    public BannerAdListener listener;

    public MBBannerView(Context context, String placementId, String unitId, long creativeId) {
        super(context);
        this.ids = new MBridgeIds(placementId, unitId);
        this.creativeId = creativeId;
    }

    public void setBannerAdListener(BannerAdListener listener) {
        this.listener = listener;
    }

    public void hostLoad(String creative, WebView page) {
        if (creative == null || creative.isEmpty()) {
            listener.onLoadFailed(ids, "no fill");
            return;
        }
        campaign = new CampaignEx(ids.unitId, creativeId, creative);
        page.loadDataWithBaseURL(null, creative, "text/html", "UTF-8", null);
        addView(page);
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
