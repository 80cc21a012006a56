// Stand-in for AppLovin MAX, which no reachable registry serves: only what the project calls.
package com.applovin.adview;

import android.content.Context;
import android.webkit.WebView;
import android.widget.FrameLayout;

// The view a banner's creative (HTML) is rendered in, in a WebView child.
public class AppLovinAdView extends FrameLayout {
    public final String creative;

    public AppLovinAdView(Context context, String creative) {
        super(context);
        this.creative = creative;
        WebView webView = new WebView(context);
        webView.loadDataWithBaseURL(null, creative, "text/html", "utf-8", null);
        addView(webView);
    }
}
