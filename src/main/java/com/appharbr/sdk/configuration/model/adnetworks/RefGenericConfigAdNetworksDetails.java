package com.appharbr.sdk.configuration.model.adnetworks;

import androidx.annotation.Nullable;

import com.google.gson.annotations.SerializedName;

/**
 * Where to find an object of an ad by reflection: the search depth for the object itself, and for
 * its JSON and VAST data.
 */
public class RefGenericConfigAdNetworksDetails extends RefConfigAdNetworksDetailsBase {

    @SerializedName("json_md")
    private int jsonMD;

    @SerializedName("vast_md")
    @Nullable
    private Integer vastMD;

    public int getJsonMD() {
        return jsonMD;
    }

    @Nullable
    public Integer getVastMD() {
        return vastMD;
    }
}
