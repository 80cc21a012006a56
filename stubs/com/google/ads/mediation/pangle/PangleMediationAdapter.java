/*
 * Stand-in for Google Mobile Ads' Pangle mediation adapter (an AAR no reachable registry serves): it holds the
 * Pangle ad it loaded (rewarded, native, or a banner, whose view it gives as the view the Google banner shows;
 * the host gives the ad); a Google ad loaded through it keeps the adapter.
 */
package com.google.ads.mediation.pangle;

import android.view.View;

import com.bytedance.sdk.openadsdk.api.banner.PAGBannerAd;
import com.google.android.gms.ads.mediation.MediationBannerAd;

public class PangleMediationAdapter implements MediationBannerAd {

    private final Object pangleAd;

    public PangleMediationAdapter(Object pangleAd) {
        this.pangleAd = pangleAd;
    }

    @Override
    public View getView() {
        return pangleAd instanceof PAGBannerAd ? ((PAGBannerAd) pangleAd).getBannerView() : null;
    }
}
