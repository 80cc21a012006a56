package com.appharbr.sdk.engine.mediators.fyber.interstitial;

import androidx.annotation.Nullable;

import com.appharbr.sdk.engine.mediators.PlacementAd;

/** The handle of a Fyber interstitial placement. */
public class FyberInterstitialAd extends PlacementAd {

    public FyberInterstitialAd(@Nullable String placementId) {
        super(placementId);
    }
}
