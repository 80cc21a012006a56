package com.appharbr.sdk.configuration.model.adapter;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.appharbr.sdk.engine.AdSdk;
import com.appharbr.sdk.engine.adformat.AdFormat;
import com.google.gson.annotations.SerializedName;

import java.util.Map;

/**
 * One entry of the SDK config's "adapters" list: for an ad format, which ad network each mediation
 * adapter class (by class name) belongs to.
 */
public class RefAdapterConfigDetails {

    @SerializedName("ad_format")
    @Nullable
    private AdFormat adFormat;

    /** Adapter class name to the id of the ad network it loads ads of. */
    @SerializedName("adapters")
    @Nullable
    private Map<String, Integer> adapters;

    @Nullable
    public AdFormat getAdFormat() {
        return adFormat;
    }

    @NonNull
    public AdSdk getAdSdkByAdapterName(@Nullable String adapterClassName) {
        Integer id = adapters != null && adapterClassName != null ? adapters.get(adapterClassName) : null;
        AdSdk sdk = id != null ? AdSdk.valueFrom(id) : null;
        return sdk != null ? sdk : AdSdk.NONE;
    }
}
