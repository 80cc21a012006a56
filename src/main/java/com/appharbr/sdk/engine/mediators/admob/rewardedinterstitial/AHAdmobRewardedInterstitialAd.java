package com.appharbr.sdk.engine.mediators.admob.rewardedinterstitial;

import androidx.annotation.Nullable;

import com.google.android.gms.ads.rewardedinterstitial.RewardedInterstitialAd;

/**
 * The publisher's holder of an AdMob rewarded interstitial: the SDK stores the loaded ad in it and clears it when the ad is dismissed.
 */
public class AHAdmobRewardedInterstitialAd {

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
