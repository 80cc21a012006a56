// Stand-in for Chartboost, which no reachable registry serves: only what the project calls.
// Host hook: load(creative) keeps the creative (HTML) in the field "creative" and shows it in the
// banner's WebView, which the host gives (the project names no Chartboost listener, so none is called).
package com.chartboost.sdk.ads;

import android.webkit.WebView;

public class Banner implements Ad {
    public final String location;
    public final WebView webView;
    public String creative;

    public Banner(WebView webView, String location) {
        this.webView = webView;
        this.location = location;
    }

    public void load(String creative) {
        this.creative = creative;
        webView.loadDataWithBaseURL(null, creative, "text/html", "utf-8", null);
    }
}
