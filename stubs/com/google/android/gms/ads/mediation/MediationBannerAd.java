/*
 * Stand-in for Google Mobile Ads' MediationBannerAd (an AAR no reachable registry serves): a mediation
 * adapter's loaded banner; the banner view shows the network's view it gives.
 */
package com.google.android.gms.ads.mediation;

import android.view.View;

public interface MediationBannerAd {

    View getView();
}
