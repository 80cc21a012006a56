// Stand-in for AppLovin MAX, which no reachable registry serves: only what the project calls.
package com.applovin.sdk;

public class AppLovinSdkSettings {
    public boolean muted;

    public void setMuted(boolean muted) {
        this.muted = muted;
    }
}
