package com.appharbr.sdk.engine.mediators.admob.rewarded;

import androidx.annotation.Nullable;

import com.google.android.gms.ads.rewarded.RewardedAd;

/**
 * The publisher's holder of an AdMob rewarded ad: the SDK stores the loaded ad in it and clears it when the ad is dismissed.
 */
public class AHAdMobRewardedAd {

    @Nullable
    private RewardedAd ad;

    @Nullable
    public RewardedAd getAdMobRewardedAd() {
        return ad;
    }

    public void setRewardedAd(@Nullable RewardedAd ad) {
        this.ad = ad;
    }
}
