// Stand-in for Pangle's banner load listener (no reachable registry serves the SDK).
package com.bytedance.sdk.openadsdk.api.banner;

public interface PAGBannerAdLoadListener {
    void onAdLoaded(PAGBannerAd bannerAd);

    void onError(int code, String message);
}
