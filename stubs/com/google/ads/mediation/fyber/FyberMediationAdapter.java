/*
 * Stand-in for Google Mobile Ads' DT Exchange (Fyber) mediation adapter (an AAR no reachable registry serves):
 * it holds the ad spot it loaded (the host gives it; DT Exchange also keeps it in its spot manager, under the
 * spot id that AdMob passes the adapter as its "spotId" credential); a Google ad loaded through it keeps the
 * adapter, and a Google banner shows the spot's page, in the FrameLayout the adapter lays the banner out in.
 */
package com.google.ads.mediation.fyber;

import android.view.View;
import android.widget.FrameLayout;

import com.fyber.inneractive.sdk.external.InneractiveAdSpot;
import com.google.android.gms.ads.mediation.MediationBannerAd;

public class FyberMediationAdapter implements MediationBannerAd {

    private final InneractiveAdSpot adSpot;
    /** The banner's layout: the spot's page, made when the Google banner asks for the view. */
    private FrameLayout bannerLayout;

    public FyberMediationAdapter(InneractiveAdSpot adSpot) {
        this.adSpot = adSpot;
    }

    @Override
    public View getView() {
        if (bannerLayout == null && adSpot.webViewController != null && adSpot.webViewController.webView != null) {
            bannerLayout = new FrameLayout(adSpot.webViewController.webView.getContext());
            bannerLayout.addView(adSpot.webViewController.webView);
        }
        return bannerLayout;
    }
}
