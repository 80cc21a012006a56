package com.appharbr.sdk.engine.mediators.gam.rewarded;

import androidx.annotation.Nullable;

import com.google.android.gms.ads.rewarded.RewardedAd;

/**
 * The publisher's holder of a GAM rewarded ad: the SDK stores the loaded ad in it and clears it when the ad is dismissed.
 */
public class AHGamRewardedAd {

    @Nullable
    private RewardedAd ad;

    @Nullable
    public RewardedAd getGamRewardedAd() {
        return ad;
    }

    public void setRewardedAd(@Nullable RewardedAd ad) {
        this.ad = ad;
    }
}
