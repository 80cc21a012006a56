// Stand-in for Pangle's rewarded ad (no reachable registry serves the SDK).
// Host hooks: new PAGRewardedAd(tagId, reward); hostLoad(creative, loadListener) keeps the creative in
// `creative` and calls onAdLoaded (an empty creative: onError); hostShow/hostClick/hostClose call
// onAdShowed / onAdClicked / onUserEarnedReward+onAdDismissed on the interaction listener.
package com.bytedance.sdk.openadsdk.api.reward;

import java.util.HashMap;
import java.util.Map;

public class PAGRewardedAd {
    private final Map<String, Object> mediaExtraInfo = new HashMap<>();
    public final PAGRewardItem reward;
    public String creative;
    public PAGRewardedAdInteractionListener interactionListener;

    public PAGRewardedAd(String tagId, PAGRewardItem reward) {
        mediaExtraInfo.put("tag_id", tagId);
        this.reward = reward;
    }

    public void setAdInteractionListener(PAGRewardedAdInteractionListener listener) {
        this.interactionListener = listener;
    }

    public Map<String, Object> getMediaExtraInfo() {
        return mediaExtraInfo;
    }

    public void hostLoad(String creative, PAGRewardedAdLoadListener loadListener) {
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
        interactionListener.onUserEarnedReward(reward);
        interactionListener.onAdDismissed();
    }
}
