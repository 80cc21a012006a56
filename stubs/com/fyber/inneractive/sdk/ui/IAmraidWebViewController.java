// Stand-in for DT Exchange (Inneractive), which no reachable registry serves: only what the project calls.
package com.fyber.inneractive.sdk.ui;

import android.content.Context;
import android.webkit.WebView;

// Shows an HTML (MRAID) creative in its WebView; it keeps the markup it shows.
public class IAmraidWebViewController {
    public final String creative;
    public final WebView webView;

    public IAmraidWebViewController(Context context, String creative) {
        this.creative = creative;
        webView = new WebView(context);
        webView.loadDataWithBaseURL(null, creative, "text/html", "utf-8", null);
    }
}
