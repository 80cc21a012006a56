// Stand-in for AdColony, which no reachable registry serves: only what the project calls.
// Host hooks (the same in every ad stand-in): setListener(l) gives the listener; load(creative)
// keeps the creative (HTML, VAST or JSON) in the field "creative" and reports a load;
// show(), click(), close() report those events. The creative is also rendered in the ad's WebView
// (one of its own, or the one the host gives).
package com.adcolony.sdk;

import android.content.Context;
import android.webkit.WebView;

public class AdColonyInterstitial {
    public final String zoneId;
    public AdColonyInterstitialListener listener;
    public String creative;
    public final WebView webView;

    public AdColonyInterstitial(Context context, String zoneId) {
        this(new WebView(context), zoneId);
    }

    public AdColonyInterstitial(WebView webView, String zoneId) {
        this.zoneId = zoneId;
        this.webView = webView;
    }

    public void setListener(AdColonyInterstitialListener listener) {
        this.listener = listener;
    }

    public void load(String creative) {
        this.creative = creative;
        webView.loadDataWithBaseURL(null, creative, "text/html", "utf-8", null);
        if (listener != null) listener.onRequestFilled(this);
    }

    public void show() {
        if (listener != null) listener.onOpened(this);
    }

    public void click() {
        if (listener != null) listener.onClicked(this);
    }

    public void close() {
        if (listener != null) listener.onClosed(this);
    }
}
