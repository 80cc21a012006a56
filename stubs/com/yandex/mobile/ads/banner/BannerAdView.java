// Stand-in for Yandex's banner view (no reachable registry serves the SDK).
// Host hooks: new BannerAdView(adUnitId); hostLoad(creative, listener) keeps the creative in `creative`
// and calls onAdLoaded (an empty creative: onAdFailedToLoad); hostShow/hostClick/hostClose call
// onImpression / onAdClicked+onLeftApplication / onReturnedToApplication.
package com.yandex.mobile.ads.banner;

import com.yandex.mobile.ads.common.AdRequestError;

public class BannerAdView {
    public final String adUnitId;
    public String creative;
    public BannerAdEventListener listener;

    public BannerAdView(String adUnitId) {
        this.adUnitId = adUnitId;
    }

    public void hostLoad(String creative, BannerAdEventListener listener) {
        this.listener = listener;
        if (creative == null || creative.isEmpty()) {
            listener.onAdFailedToLoad(new AdRequestError(AdRequestError.NO_FILL, adUnitId));
            return;
        }
        this.creative = creative;
        listener.onAdLoaded();
    }

    public void hostShow() {
        listener.onImpression(null);
    }

    public void hostClick() {
        listener.onAdClicked();
        listener.onLeftApplication();
    }

    public void hostClose() {
        listener.onReturnedToApplication();
    }
}
