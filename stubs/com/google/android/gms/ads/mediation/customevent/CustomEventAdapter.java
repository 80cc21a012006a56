/*
 * Stand-in for Google Mobile Ads' CustomEventAdapter (an AAR no reachable registry serves): the adapter
 * through which a network that AdMob reaches by a custom event (Bigo) serves its ad. It holds the ad the
 * network loaded (the host gives it); a Google ad loaded through it keeps the adapter.
 */
package com.google.android.gms.ads.mediation.customevent;

public class CustomEventAdapter {

    private final Object customEventAd;

    public CustomEventAdapter(Object customEventAd) {
        this.customEventAd = customEventAd;
    }
}
