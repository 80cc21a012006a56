package com.appharbr.sdk.configuration.model.adnetworks;

import androidx.annotation.Nullable;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.List;

/**
 * How to find a string of an ad (creative id, tag, markup) by reflection: the key it is stored
 * under, the regex that cuts the wanted part out of it, and the search limits.
 */
public class RefStringConfigAdNetworksDetails extends RefConfigAdNetworksDetailsBase {

    @SerializedName("key")
    @Nullable
    private String key;

    @SerializedName("reg")
    @Nullable
    private String reg;

    @SerializedName("ml")
    private int ml;

    @SerializedName("me")
    @Nullable
    private String me;

    @SerializedName("keys")
    private List<String> keys = new ArrayList<>();

    /** The raw creative-id data last found with this config. */
    @Nullable
    private transient String cidRawData;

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
    public String getMe() {
        return me;
    }

    public List<String> getKeys() {
        return keys;
    }

    @Nullable
    public String getRawCidRawData() {
        return cidRawData;
    }

    public void setCidRawData(@Nullable String cidRawData) {
        this.cidRawData = cidRawData;
    }
}
