// Stand-in for Pangle's banner ad (no reachable registry serves the SDK).
// Host hooks: new PAGBannerAd(tagId, bannerView); hostLoad(creative, loadListener) keeps the creative in
// `creative` (rendered in the banner view when that is a WebView) and calls onAdLoaded (an empty creative: onError); hostShow/hostClick/hostClose call
// onAdShowed / onAdClicked / onAdDismissed on the interaction listener.
package com.bytedance.sdk.openadsdk.api.banner;

import android.view.View;
import android.webkit.WebView;
import java.util.HashMap;
import java.util.Map;

public class PAGBannerAd {
    private final Map<String, Object> mediaExtraInfo = new HashMap<>();
    private final View bannerView;
    public String creative;
    public PAGBannerAdInteractionListener interactionListener;

    public PAGBannerAd(String tagId, View bannerView) {
        mediaExtraInfo.put("tag_id", tagId);
        this.bannerView = bannerView;
    }

    public View getBannerView() {
        return bannerView;
    }

    public void setAdInteractionListener(PAGBannerAdInteractionListener listener) {
        this.interactionListener = listener;
    }

    public Map<String, Object> getMediaExtraInfo() {
        return mediaExtraInfo;
    }

    public void hostLoad(String creative, PAGBannerAdLoadListener loadListener) {
        if (creative == null || creative.isEmpty()) {
            loadListener.onError(20001, "no ad"); // Pangle's no-fill code
            return;
        }
        this.creative = creative;
        if (bannerView instanceof WebView) ((WebView) bannerView).loadDataWithBaseURL(null, creative, "text/html", "utf-8", null);
        loadListener.onAdLoaded(this);
    }

    public void hostShow() {
        interactionListener.onAdShowed();
    }

    public void hostClick() {
        interactionListener.onAdClicked();
    }

    public void hostClose() {
        interactionListener.onAdDismissed();
    }
}
