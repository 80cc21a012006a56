// Stand-in for Yandex's interstitial ad (no reachable registry serves the SDK).
// Host hooks: new InterstitialAd(adUnitId); hostLoad(creative, loadListener) keeps the creative in
// `creative` and calls onAdLoaded (an empty creative: onAdFailedToLoad); hostShow/hostClick/hostClose
// call onAdShown+onAdImpression / onAdClicked / onAdDismissed on the event listener.
package com.yandex.mobile.ads.interstitial;

import com.yandex.mobile.ads.common.AdInfo;
import com.yandex.mobile.ads.common.AdRequestError;

public class InterstitialAd {
    public final String adUnitId;
    public String creative;
    public InterstitialAdEventListener eventListener;

    public InterstitialAd(String adUnitId) {
        this.adUnitId = adUnitId;
    }

    public void setAdEventListener(InterstitialAdEventListener listener) {
        this.eventListener = listener;
    }

    public AdInfo getInfo() {
        return new AdInfo(adUnitId);
    }

    public void hostLoad(String creative, InterstitialAdLoadListener loadListener) {
        if (creative == null || creative.isEmpty()) {
            loadListener.onAdFailedToLoad(new AdRequestError(AdRequestError.NO_FILL, adUnitId));
            return;
        }
        this.creative = creative;
        loadListener.onAdLoaded(this);
    }

    public void hostShow() {
        eventListener.onAdShown();
        eventListener.onAdImpression(null);
    }

    public void hostClick() {
        eventListener.onAdClicked();
    }

    public void hostClose() {
        eventListener.onAdDismissed();
    }
}
