package com.appharbr.sdk.engine.mediators;

import androidx.annotation.Nullable;

/**
 * The handle a publisher registers a mediated placement with, for networks whose ad has no ad object
 * of its own.
 */
public class PlacementAd {

    @Nullable
    private final String placementId;

    public PlacementAd(@Nullable String placementId) {
        this.placementId = placementId;
    }

    @Nullable
    public String getPlacementId() {
        return placementId;
    }
}
