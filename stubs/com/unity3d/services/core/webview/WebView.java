// Stand-in for Unity Ads, which no reachable registry serves: only what the project calls.
// Host hooks: new WebView(context).load(creative) keeps the creative (HTML) in the field "creative"
// and loads it; the host makes it the current app with WebViewApp.currentApp = new WebViewApp(webView).
package com.unity3d.services.core.webview;

import android.content.Context;

// The WebView that shows Unity Ads' full-screen ads.
public class WebView extends android.webkit.WebView {
    public String creative;

    public WebView(Context context) {
        super(context);
    }

    public void load(String creative) {
        this.creative = creative;
        loadDataWithBaseURL(null, creative, "text/html", "utf-8", null);
    }
}
