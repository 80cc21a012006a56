// Stand-in for Vungle (Liftoff Monetize), which no reachable registry serves: the ad's listener, only what the project calls.
package com.vungle.ads;

public interface BaseAdListener {
    void onAdLoaded(BaseAd ad);

    void onAdStart(BaseAd ad);

    void onAdClicked(BaseAd ad);

    void onAdEnd(BaseAd ad);

    default void onAdImpression(BaseAd ad) {
    }

    default void onAdLeftApplication(BaseAd ad) {
    }

    default void onAdFailedToLoad(BaseAd ad, VungleError error) {
    }

    default void onAdFailedToPlay(BaseAd ad, VungleError error) {
    }
}
