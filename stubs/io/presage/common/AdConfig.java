// Stand-in for Presage's (Ogury's legacy) ad configuration (no reachable registry serves the SDK).
package io.presage.common;

public class AdConfig {
    private final String adUnitId;

    public AdConfig(String adUnitId) {
        this.adUnitId = adUnitId;
    }

    public String getAdUnitId() {
        return adUnitId;
    }
}
