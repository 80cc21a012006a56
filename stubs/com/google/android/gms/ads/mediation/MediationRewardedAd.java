/*
 * Stand-in for Google Mobile Ads' MediationRewardedAd (an AAR no reachable registry serves): a mediation
 * adapter's loaded rewarded ad, which the network shows itself when the Google ad is shown.
 */
package com.google.android.gms.ads.mediation;

import android.content.Context;

public interface MediationRewardedAd {

    void showAd(Context context);
}
