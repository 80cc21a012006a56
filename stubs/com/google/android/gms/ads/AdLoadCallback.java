/* Stand-in for Google Mobile Ads' AdLoadCallback, the base of the full-screen load callbacks (an AAR no reachable registry serves). */
package com.google.android.gms.ads;

public abstract class AdLoadCallback<AdT> {

    public void onAdLoaded(AdT ad) {
    }

    public void onAdFailedToLoad(LoadAdError error) {
    }
}
