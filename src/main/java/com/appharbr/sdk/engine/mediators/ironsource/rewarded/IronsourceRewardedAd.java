package com.appharbr.sdk.engine.mediators.ironsource.rewarded;

import androidx.annotation.Nullable;

/**
 * The handle a publisher registers an ironSource rewarded placement with, since that ad has no ad object
 * of its own.
 */
public class IronsourceRewardedAd {

    @Nullable
    private final String placementId;

    public IronsourceRewardedAd(@Nullable String placementId) {
        this.placementId = placementId;
    }

    @Nullable
    public String getPlacementId() {
        return placementId;
    }
}
