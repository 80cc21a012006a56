/* Stand-in for Google Mobile Ads' InterstitialAd (an AAR no reachable registry serves); host hooks: see FullScreenAd. */
package com.google.android.gms.ads.interstitial;

import android.app.Activity;

import com.google.android.gms.ads.FullScreenAd;
import com.google.android.gms.ads.ResponseInfo;

public class InterstitialAd extends FullScreenAd {

    protected InterstitialAd(String adUnitId, String creative, ResponseInfo responseInfo) {
        super(adUnitId, creative, responseInfo);
    }

    public static void load(String adUnitId, String creative, ResponseInfo responseInfo, InterstitialAdLoadCallback callback) {
        deliver(new InterstitialAd(adUnitId, creative, responseInfo), callback);
    }

    /** An ad another network served through Google's mediation: the adapter holds the network's ad. */
    public static void load(String adUnitId, Object mediationAdapter, ResponseInfo responseInfo, InterstitialAdLoadCallback callback) {
        deliverMediated(new InterstitialAd(adUnitId, null, responseInfo), mediationAdapter, callback);
    }

    public void show(Activity activity) {
        present(activity);
    }
}
