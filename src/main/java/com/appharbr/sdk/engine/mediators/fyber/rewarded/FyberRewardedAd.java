package com.appharbr.sdk.engine.mediators.fyber.rewarded;

import androidx.annotation.Nullable;

import com.appharbr.sdk.engine.mediators.PlacementAd;

/** The handle of a Fyber rewarded placement. */
public class FyberRewardedAd extends PlacementAd {

    public FyberRewardedAd(@Nullable String placementId) {
        super(placementId);
    }
}
