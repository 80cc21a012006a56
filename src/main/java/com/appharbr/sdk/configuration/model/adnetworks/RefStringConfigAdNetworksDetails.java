package com.appharbr.sdk.configuration.model.adnetworks;

import androidx.annotation.Nullable;

import com.google.gson.annotations.SerializedName;

/**
 * How to find a string of an ad (creative id, tag, markup) by reflection: the key it is stored
 * under, the regex that cuts the wanted part out of it, and the search limits (besides the JSON
 * settings it shares with RefJsonConfigAdNetworksDetails).
 */
public class RefStringConfigAdNetworksDetails extends RefJsonConfigAdNetworksDetails {

    @SerializedName("key")
    @Nullable
    private String key;

    @SerializedName("reg")
    @Nullable
    private String reg;

    @SerializedName("ml")
    private int ml;

    /**
     * Set from the config's "cid" (the readers take it as a JSON array name, or a "value:key" pair);
     * the creative-id search stores there the raw data it last found.
     */
    @SerializedName("cid")
    @Nullable
    private String cidRawData;

    public String getKey() {
        return key;
    }

    public String getReg() {
        return reg;
    }

    public int getMl() {
        return ml;
    }

    @Nullable
    public String getRawCidRawData() {
        return cidRawData;
    }

    public void setCidRawData(@Nullable String cidRawData) {
        this.cidRawData = cidRawData;
    }
}
