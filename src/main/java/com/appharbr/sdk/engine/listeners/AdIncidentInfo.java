/*
 * Describes one incident: the reasons the ad was blocked, the reasons it was only reported,
 * whether a new ad should be loaded and its creative id, on top of the ad details from AdInfo.
 */
package com.appharbr.sdk.engine.listeners;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.appharbr.sdk.engine.AdBlockReason;

/** Payload of {@link AHListener#onAdBlocked} and {@link AHIncident#onAdIncident}. */
public class AdIncidentInfo extends AdInfo {
    @NonNull
    private final AdBlockReason[] blockReasons;
    @NonNull
    private final AdBlockReason[] reportReasons;
    private boolean shouldLoadNewAd;
    @Nullable
    private String creativeId;

    public AdIncidentInfo(@NonNull AdBlockReason[] blockReasons, @NonNull AdBlockReason[] reportReasons,
                          boolean shouldLoadNewAd) {
        // The arrays are kept as given and the getters return them directly, so changes a caller
        // makes to them show through this object.
        this.blockReasons = blockReasons;
        this.reportReasons = reportReasons;
        this.shouldLoadNewAd = shouldLoadNewAd;
    }

    @NonNull
    public AdBlockReason[] getBlockReasons() {
        return blockReasons;
    }

    @NonNull
    public AdBlockReason[] getReportReasons() {
        return reportReasons;
    }

    public boolean shouldLoadNewAd() {
        return shouldLoadNewAd;
    }

    /**
     * shouldLoadNewAd is the only constructor value that can change after creation.
     */
    public void setShouldLoadNewAd(boolean shouldLoadNewAd) {
        this.shouldLoadNewAd = shouldLoadNewAd;
    }

    @Nullable
    public String getCreativeId() {
        return creativeId;
    }

    /**
     * creativeId stays null unless this setter is called.
     */
    public void setCreativeId(@Nullable String creativeId) {
        this.creativeId = creativeId;
    }
}
