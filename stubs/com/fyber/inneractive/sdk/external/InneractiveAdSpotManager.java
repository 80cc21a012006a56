// Stand-in for DT Exchange (Inneractive), which no reachable registry serves: only what the project calls.
// Host hooks: InneractiveAdSpotManager.get().createSpot(spotId) makes a spot; spot.load(context, creative)
// keeps the creative (HTML, VAST or JSON) in the field "creative" (HTML also shown in the
// WebView of its IAmraidWebViewController) and the spot's public creativeId in its ImpressionData.
// The project names no DT Exchange listener, so no event is reported.
package com.fyber.inneractive.sdk.external;

import java.util.LinkedHashMap;
import java.util.Map;

// Holds every spot by its id.
public class InneractiveAdSpotManager {
    private static final InneractiveAdSpotManager instance = new InneractiveAdSpotManager();
    public final Map<String, InneractiveAdSpot> spots = new LinkedHashMap<>();

    public static InneractiveAdSpotManager get() {
        return instance;
    }

    public InneractiveAdSpot createSpot(String spotId) {
        InneractiveAdSpot spot = new InneractiveAdSpot(spotId);
        spots.put(spotId, spot);
        return spot;
    }
}
