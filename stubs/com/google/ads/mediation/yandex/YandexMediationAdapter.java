/*
 * Stand-in for the Yandex mediation adapter of Google Mobile Ads (an AAR no reachable registry serves):
 * it holds the Yandex ad it loaded (interstitial, rewarded or banner view; the host gives it); a Google ad
 * loaded through it keeps the adapter.
 */
package com.google.ads.mediation.yandex;

public class YandexMediationAdapter {

    private final Object yandexAd;

    public YandexMediationAdapter(Object yandexAd) {
        this.yandexAd = yandexAd;
    }
}
