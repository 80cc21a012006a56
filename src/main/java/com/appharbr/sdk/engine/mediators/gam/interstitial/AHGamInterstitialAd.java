package com.appharbr.sdk.engine.mediators.gam.interstitial;

import androidx.annotation.Nullable;

import com.google.android.gms.ads.admanager.AdManagerInterstitialAd;

/**
 * The publisher's holder of a GAM interstitial: the SDK stores the loaded ad in it and clears it when the ad is dismissed.
 */
public class AHGamInterstitialAd {

    @Nullable
    private AdManagerInterstitialAd ad;

    @Nullable
    public AdManagerInterstitialAd getGamInterstitialAd() {
        return ad;
    }

    public void setInterstitialAd(@Nullable AdManagerInterstitialAd ad) {
        this.ad = ad;
    }
}
