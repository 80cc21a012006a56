/*
 * Stand-in for Google Mobile Ads' Chartboost mediation adapter (an AAR no reachable registry serves): it
 * holds the Chartboost ad it loaded (the host gives it); a Google ad loaded through it keeps the adapter,
 * and a Google banner shows a Chartboost banner's page, in the FrameLayout the adapter lays the banner out in.
 */
package com.google.ads.mediation.chartboost;

import android.view.View;
import android.widget.FrameLayout;

import com.chartboost.sdk.ads.Ad;
import com.chartboost.sdk.ads.Banner;
import com.google.android.gms.ads.mediation.MediationBannerAd;

public class ChartboostMediationAdapter implements MediationBannerAd {

    private final Ad chartboostAd;
    /** The banner's layout: the Chartboost banner's page, made when the Google banner asks for the view. */
    private FrameLayout bannerLayout;

    public ChartboostMediationAdapter(Ad chartboostAd) {
        this.chartboostAd = chartboostAd;
    }

    @Override
    public View getView() {
        if (bannerLayout == null && chartboostAd instanceof Banner) {
            bannerLayout = new FrameLayout(((Banner) chartboostAd).webView.getContext());
            bannerLayout.addView(((Banner) chartboostAd).webView);
        }
        return bannerLayout;
    }
}
