// Stand-in for Prebid Mobile's interstitial event handler type (no reachable registry serves the SDK). The host
// implements it (Prebid's GAM handlers keep the GAM unit id in a field `gamAdUnitId`, read by reflection).
package org.prebid.mobile.rendering.bidding.interfaces;

public interface InterstitialEventHandler {
}
