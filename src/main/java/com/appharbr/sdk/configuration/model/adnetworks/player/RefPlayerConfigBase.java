package com.appharbr.sdk.configuration.model.adnetworks.player;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.List;

/**
 * Where to find an ad's media player: the search depth, and the package prefixes of the player's
 * view classes.
 */
public class RefPlayerConfigBase {

    @SerializedName("md")
    private int md;

    @SerializedName("pv_keys")
    private List<String> playerViewPackageKeys = new ArrayList<>();

    public int getMd() {
        return md;
    }

    public List<String> getPlayerViewPackageKeys() {
        return playerViewPackageKeys;
    }
}
