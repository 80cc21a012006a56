/*
 * Stand-in for the banner renderer of Google Mobile Ads' InMobi mediation adapter (an AAR no reachable
 * registry serves): it holds the InMobi banner it loaded (the host gives it) and gives it as the view that
 * the Google banner shows.
 */
package com.google.ads.mediation.inmobi.renderers;

import android.view.View;

import com.google.android.gms.ads.mediation.MediationBannerAd;
import com.inmobi.ads.InMobiBanner;

public class InMobiBannerAd implements MediationBannerAd {

    private final InMobiBanner inMobiBanner;

    public InMobiBannerAd(InMobiBanner inMobiBanner) {
        this.inMobiBanner = inMobiBanner;
    }

    @Override
    public View getView() {
        return inMobiBanner;
    }
}
