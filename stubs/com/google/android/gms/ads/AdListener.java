/* Stand-in for Google Mobile Ads' AdListener, the banner listener (an AAR no reachable registry serves). */
package com.google.android.gms.ads;

public abstract class AdListener {

    public void onAdOpened() {
    }

    public void onAdClosed() {
    }

    public void onAdFailedToLoad(LoadAdError error) {
    }

    public void onAdClicked() {
    }

    public void onAdLoaded() {
    }

    public void onAdImpression() {
    }
}
