package com.appharbr.sdk.engine.mediators.gam.rewardedinterstitial;

import androidx.annotation.Nullable;

import com.google.android.gms.ads.rewardedinterstitial.RewardedInterstitialAd;

/**
 * The publisher's holder of a GAM rewarded interstitial: the SDK stores the loaded ad in it and clears it when the ad is dismissed.
 */
public class AHGAMRewardedInterstitialAd {

    @Nullable
    private RewardedInterstitialAd ad;

    @Nullable
    public RewardedInterstitialAd getRewardedInterstitialAd() {
        return ad;
    }

    public void setRewardedInterstitialAd(@Nullable RewardedInterstitialAd ad) {
        this.ad = ad;
    }
}
