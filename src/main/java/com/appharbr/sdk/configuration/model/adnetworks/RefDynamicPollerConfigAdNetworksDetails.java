package com.appharbr.sdk.configuration.model.adnetworks;

import com.google.gson.annotations.SerializedName;

/**
 * Settings of a poller that waits for an ad's object: the first delay, the time between tries, and
 * the number of tries.
 */
public class RefDynamicPollerConfigAdNetworksDetails {

    @SerializedName("id")
    private long initialDelayMS;

    @SerializedName("to")
    private long timeoutMS = 150;

    @SerializedName("dm")
    private int delayMultiplayer = 3;

    public long getInitialDelayMS() {
        return initialDelayMS;
    }

    public long getTimeoutMS() {
        return timeoutMS;
    }

    public int getDelayMultiplayer() {
        return delayMultiplayer;
    }
}
