package com.appharbr.sdk.engine.mediators.ironsource.interstitial;

import androidx.annotation.Nullable;

import com.appharbr.sdk.engine.mediators.PlacementAd;

/** The handle of an ironSource interstitial placement. */
public class IronsourceInterstitialAd extends PlacementAd {

    public IronsourceInterstitialAd(@Nullable String placementId) {
        super(placementId);
    }
}
