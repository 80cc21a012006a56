/*
 * Stand-in for Google Mobile Ads' Vungle (Liftoff Monetize) mediation adapter (an AAR no reachable registry
 * serves): it holds the Vungle ad it loaded (the host gives it); a Google ad loaded through it keeps the adapter.
 */
package com.google.ads.mediation.vungle;

import com.vungle.ads.BaseAd;

public class VungleMediationAdapter {

    private final BaseAd vungleAd;

    public VungleMediationAdapter(BaseAd vungleAd) {
        this.vungleAd = vungleAd;
    }
}
