/*
 * Stand-in for Google Mobile Ads' AdColony mediation adapter (an AAR no reachable registry serves): it holds
 * the AdColony ad it loaded (an interstitial, or a banner's AdColonyAdView, which it gives as the view the
 * Google banner shows; the host gives the ad); a Google ad loaded through it keeps the adapter.
 */
package com.google.ads.mediation.adcolony;

import android.view.View;

import com.google.android.gms.ads.mediation.MediationBannerAd;

public class AdColonyMediationAdapter implements MediationBannerAd {

    private final Object adColonyAd;

    public AdColonyMediationAdapter(Object adColonyAd) {
        this.adColonyAd = adColonyAd;
    }

    @Override
    public View getView() {
        return adColonyAd instanceof View ? (View) adColonyAd : null;
    }
}
