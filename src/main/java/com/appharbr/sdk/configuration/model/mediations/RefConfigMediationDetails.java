package com.appharbr.sdk.configuration.model.mediations;

import androidx.annotation.NonNull;

import com.google.gson.annotations.SerializedName;

/**
 * A mediation's settings for one ad format: the depth ("md") to search its ad objects with.
 */
public class RefConfigMediationDetails {

    @SerializedName("md")
    private int md;

    @NonNull
    public Integer getMd() {
        return md;
    }
}
