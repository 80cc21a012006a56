// Stand-in for DT Exchange (Inneractive), which no reachable registry serves: only what the project calls.
package com.fyber.inneractive.sdk.external;

// A spot's full-screen unit: available once its spot holds a loaded ad.
public class InneractiveFullscreenUnitController {
    public final InneractiveAdSpot spot;

    public InneractiveFullscreenUnitController(InneractiveAdSpot spot) {
        this.spot = spot;
    }

    public boolean isAvailable() {
        return spot.isReady();
    }
}
