package com.appharbr.sdk.engine.mediators.admob.interstitial;

import androidx.annotation.Nullable;

import com.google.android.gms.ads.interstitial.InterstitialAd;

/**
 * The publisher's holder of an AdMob interstitial: the SDK stores the loaded ad in it and clears it when the ad is dismissed.
 */
public class AHAdMobInterstitialAd {

    @Nullable
    private InterstitialAd ad;

    @Nullable
    public InterstitialAd getAdMobInterstitialAd() {
        return ad;
    }

    public void setInterstitialAd(@Nullable InterstitialAd ad) {
        this.ad = ad;
    }

    public void releaseResources() {
        ad = null;
    }
}
