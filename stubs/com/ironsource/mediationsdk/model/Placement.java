// Stand-in for IronSource / LevelPlay, which no reachable registry serves: only what the project calls.
package com.ironsource.mediationsdk.model;

public class Placement {
    public final String placementName;

    public Placement(String placementName) {
        this.placementName = placementName;
    }
}
