// Stand-in for Unity Ads, which no reachable registry serves: only what the project calls.
// Host hooks: new WebView(context).load(creative) keeps the creative (HTML) in the field "creative"
// and loads it; the host makes it the current app with WebViewApp.currentApp = new WebViewApp(webView).
package com.unity3d.services.core.webview;

public class WebViewApp {
    public static WebViewApp currentApp;
    public final WebView webView;

    public WebViewApp(WebView webView) {
        this.webView = webView;
    }

    public static WebViewApp getCurrentApp() {
        return currentApp;
    }

    public WebView getWebView() {
        return webView;
    }
}
