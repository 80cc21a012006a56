package com.appharbr.sdk.configuration.model.adnetworks;

import androidx.annotation.Nullable;

import com.appharbr.sdk.engine.AdSdk;
import com.appharbr.sdk.engine.adformat.AdFormat;
import com.google.gson.annotations.SerializedName;

import java.util.Map;

/**
 * Common part of the reflection settings of an ad network's config: the maximum depth ("md") of the
 * search through an ad object's fields, and the depths that apply when a mediator serves the ad.
 */
public abstract class RefConfigAdNetworksDetailsBase {

    @SerializedName("md")
    protected int md;

    /** Depth per mediator, keyed by the mediator's lower-case name, where it differs from md. */
    @SerializedName("mmd")
    @Nullable
    protected Map<String, Integer> mediatorMd;

    public int getMd() {
        return md;
    }

    /**
     * The depth to search with when the ad comes through the given mediator.
     */
    public int getActualMd(@Nullable AdSdk mediator, @Nullable AdFormat adFormat) {
        if (mediator == null || mediatorMd == null) {
            return md;
        }
        Integer mediatorDepth = mediatorMd.get(mediator.getLowerCaseName());
        return mediatorDepth != null ? mediatorDepth : md;
    }
}
