package com.appharbr.sdk.engine.mediators.ironsource.interstitial;

import androidx.annotation.Nullable;

/**
 * The handle a publisher registers an ironSource interstitial placement with, since that ad has no ad object
 * of its own.
 */
public class IronsourceInterstitialAd {

    @Nullable
    private final String placementId;

    public IronsourceInterstitialAd(@Nullable String placementId) {
        this.placementId = placementId;
    }

    @Nullable
    public String getPlacementId() {
        return placementId;
    }
}
