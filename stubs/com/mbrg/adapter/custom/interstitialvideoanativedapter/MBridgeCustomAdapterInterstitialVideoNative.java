// Stand-in for Mintegral's custom interstitial video adapter for Google Mobile Ads (no reachable registry
// serves it); the code finds it by class and looks inside it for the handler it wraps. A Google interstitial
// loaded through it keeps it; shown, it has Mintegral show the handler's campaign in the host's WebView.
package com.mbrg.adapter.custom.interstitialvideoanativedapter;

import android.app.Activity;
import android.content.Context;
import android.webkit.WebView;

import com.google.android.gms.ads.mediation.MediationRewardedAd;
import com.mbridge.msdk.interstitialvideo.out.MBInterstitialVideoHandler;

public class MBridgeCustomAdapterInterstitialVideoNative implements MediationRewardedAd {
    public final MBInterstitialVideoHandler handler;
    private final WebView page;

    public MBridgeCustomAdapterInterstitialVideoNative(MBInterstitialVideoHandler handler, WebView page) {
        this.handler = handler;
        this.page = page;
    }

    @Override
    public void showAd(Context context) {
        handler.hostShow((Activity) context, page);
    }
}
