// Stand-in for Vungle (Liftoff Monetize), which no reachable registry serves: only what the project calls.
// Host hook: load(creative) keeps the creative (the ad response JSON that AdPayload reads) in the
// field "creative" and its AdPayload in adInternal.advertisement, renders the markup (mraidArgs
// "ADM_HTML", base64) in a WebView inside the banner view, then tells the listener.
package com.vungle.ads;

import android.content.Context;
import android.webkit.WebView;

public class BannerAd extends BaseAd {
    public final BannerView bannerView;

    public BannerAd(Context context, String placementId) {
        super(placementId);
        bannerView = new BannerView(context);
    }

    @Override
    protected void render() {
        WebView webView = new WebView(bannerView.getContext());
        webView.loadDataWithBaseURL(null, markup(), "text/html", "utf-8", null);
        bannerView.removeAllViews();
        bannerView.addView(webView);
    }

    public BannerView getBannerView() {
        return bannerView;
    }
}
