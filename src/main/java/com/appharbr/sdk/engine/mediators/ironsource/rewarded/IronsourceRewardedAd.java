package com.appharbr.sdk.engine.mediators.ironsource.rewarded;

import androidx.annotation.Nullable;

import com.appharbr.sdk.engine.mediators.PlacementAd;

/** The handle of an ironSource rewarded placement. */
public class IronsourceRewardedAd extends PlacementAd {

    public IronsourceRewardedAd(@Nullable String placementId) {
        super(placementId);
    }
}
