// Stand-in for Pangle's rewarded load listener (no reachable registry serves the SDK).
package com.bytedance.sdk.openadsdk.api.reward;

public interface PAGRewardedAdLoadListener {
    void onAdLoaded(PAGRewardedAd rewardedAd);

    void onError(int code, String message);
}
