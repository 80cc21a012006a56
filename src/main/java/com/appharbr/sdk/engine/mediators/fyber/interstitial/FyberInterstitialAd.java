package com.appharbr.sdk.engine.mediators.fyber.interstitial;

import androidx.annotation.Nullable;

/**
 * The handle a publisher registers a Fyber interstitial placement with, since that ad has no ad object
 * of its own.
 */
public class FyberInterstitialAd {

    @Nullable
    private final String placementId;

    public FyberInterstitialAd(@Nullable String placementId) {
        this.placementId = placementId;
    }

    @Nullable
    public String getPlacementId() {
        return placementId;
    }
}
