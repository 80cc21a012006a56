/* Stand-in for Google Mobile Ads' AdManagerInterstitialAd, the Ad Manager interstitial (an AAR no reachable registry serves); host hooks: see FullScreenAd. */
package com.google.android.gms.ads.admanager;

import com.google.android.gms.ads.ResponseInfo;
import com.google.android.gms.ads.interstitial.InterstitialAd;

public class AdManagerInterstitialAd extends InterstitialAd {

    private AdManagerInterstitialAd(String adUnitId, String creative, ResponseInfo responseInfo) {
        super(adUnitId, creative, responseInfo);
    }

    public static void load(String adUnitId, String creative, ResponseInfo responseInfo, AdManagerInterstitialAdLoadCallback callback) {
        deliver(new AdManagerInterstitialAd(adUnitId, creative, responseInfo), callback);
    }

    /** An ad another network served through Ad Manager's mediation: the adapter holds the network's ad. */
    public static void load(String adUnitId, Object mediationAdapter, ResponseInfo responseInfo, AdManagerInterstitialAdLoadCallback callback) {
        deliverMediated(new AdManagerInterstitialAd(adUnitId, null, responseInfo), mediationAdapter, callback);
    }
}
