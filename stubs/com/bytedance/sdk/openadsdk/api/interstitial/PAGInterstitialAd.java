// Stand-in for Pangle's interstitial ad (no reachable registry serves the SDK).
// Host hooks: new PAGInterstitialAd(tagId); hostLoad(creative, loadListener) keeps the creative in
// `creative` and calls onAdLoaded (an empty creative: onError); hostShow/hostClick/hostClose call
// onAdShowed / onAdClicked / onAdDismissed on the interaction listener.
package com.bytedance.sdk.openadsdk.api.interstitial;

import java.util.HashMap;
import java.util.Map;

public class PAGInterstitialAd {
    private final Map<String, Object> mediaExtraInfo = new HashMap<>();
    public String creative;
    public PAGInterstitialAdInteractionListener interactionListener;

    public PAGInterstitialAd(String tagId) {
        mediaExtraInfo.put("tag_id", tagId);
    }

    public void setAdInteractionListener(PAGInterstitialAdInteractionListener listener) {
        this.interactionListener = listener;
    }

    public Map<String, Object> getMediaExtraInfo() {
        return mediaExtraInfo;
    }

    public void hostLoad(String creative, PAGInterstitialAdLoadListener loadListener) {
        if (creative == null || creative.isEmpty()) {
            loadListener.onError(20001, "no ad"); // Pangle's no-fill code
            return;
        }
        this.creative = creative;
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
