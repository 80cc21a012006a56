/*
 * Stand-in for Google Mobile Ads' InMobi mediation adapter (an AAR no reachable registry serves): as the
 * adapter's full-screen renderer does, it is the InMobi ad's event listener and holds the ad (the host gives
 * it); a Google ad loaded through it keeps the adapter, and showing the Google ad shows the InMobi ad.
 */
package com.google.ads.mediation.inmobi;

import android.content.Context;

import com.google.android.gms.ads.mediation.MediationRewardedAd;
import com.inmobi.ads.InMobiInterstitial;
import com.inmobi.ads.listeners.InterstitialAdEventListener;

public class InMobiMediationAdapter extends InterstitialAdEventListener implements MediationRewardedAd {

    private final InMobiInterstitial inMobiInterstitial;

    public InMobiMediationAdapter(InMobiInterstitial inMobiInterstitial) {
        this.inMobiInterstitial = inMobiInterstitial;
        inMobiInterstitial.setListener(this);
    }

    /** Shows the InMobi ad (in InMobi's activity). */
    @Override
    public void showAd(Context context) {
        inMobiInterstitial.show();
    }
}
