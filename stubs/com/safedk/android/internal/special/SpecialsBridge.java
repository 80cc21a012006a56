// Stand-in for SafeDK's generated bridge, which no reachable registry serves: only what the project calls.
package com.safedk.android.internal.special;

import com.inmobi.ads.AdMetaInfo;
import com.inmobi.ads.InMobiInterstitial;
import com.inmobi.ads.listeners.InterstitialAdEventListener;

// Passes the event on to the listener, as the bridge does after noting it.
public class SpecialsBridge {
    public static void inmobiOnInterstitialAdDisplayed(InterstitialAdEventListener listener, InMobiInterstitial ad, AdMetaInfo info) {
        listener.onAdDisplayed(ad, info);
    }
}
