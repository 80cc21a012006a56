// Stand-in for Mintegral's custom interstitial video adapter for Google Mobile Ads (no reachable registry
// serves it); the code finds it by class and looks inside it for the handler it wraps.
package com.mbrg.adapter.custom.interstitialvideoanativedapter;

import com.mbridge.msdk.interstitialvideo.out.MBInterstitialVideoHandler;

public class MBridgeCustomAdapterInterstitialVideoNative {
    public final MBInterstitialVideoHandler handler;

    public MBridgeCustomAdapterInterstitialVideoNative(MBInterstitialVideoHandler handler) {
        this.handler = handler;
    }
}
