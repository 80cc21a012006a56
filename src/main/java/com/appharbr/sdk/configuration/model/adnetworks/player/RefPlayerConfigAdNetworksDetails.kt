package com.appharbr.sdk.configuration.model.adnetworks.player

import com.google.gson.annotations.SerializedName
import p.haeg.mediation.AdMarkupType2

/**
 * One owner's entry of a format's "player" object: a "base" player config, and per markup type
 * the configs that differ from it.
 */
class RefPlayerConfigAdNetworksDetails {
    @SerializedName("base")
    private var base: RefPlayerConfigBase? = null

    @SerializedName("json")
    private var json: RefPlayerConfigBase? = null

    @SerializedName("vast")
    private var vast: RefPlayerConfigBase? = null

    @SerializedName("mraid")
    private var mraid: RefPlayerConfigBase? = null

    /** Called after parsing: a markup type without its own entry uses the base one. */
    fun setup() {
        json = json ?: base
        vast = vast ?: base
        mraid = mraid ?: base
    }

    fun getPlayerConfig(adDataType: AdMarkupType2): RefPlayerConfigBase? = when (adDataType) {
        AdMarkupType2.JSON -> json
        AdMarkupType2.VAST -> vast
        AdMarkupType2.MRAID -> mraid
        else -> base
    }
}
