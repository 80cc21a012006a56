package com.appharbr.sdk.configuration.model.adnetworks;

import androidx.annotation.Nullable;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.List;

/**
 * How to build a JSON picture of an ad object by reflection: the class to start from ("me"), the
 * keys to collect, and the key whose value is read from the result.
 */
public class RefJsonConfigAdNetworksDetails extends RefConfigAdNetworksDetailsBase {

    @SerializedName("me")
    @Nullable
    private String me;

    @SerializedName("keys")
    private List<String> keys = new ArrayList<>();

    @SerializedName("value")
    @Nullable
    private String value;

    @Nullable
    public String getMe() {
        return me;
    }

    public List<String> getKeys() {
        return keys;
    }

    @Nullable
    public String getValue() {
        return value;
    }
}
