// Stand-in for AdColony, which no reachable registry serves: only what the project calls.
// Host hooks (the same in every ad stand-in): setListener(l) gives the listener; load(creative)
// keeps the creative (HTML, VAST or JSON) in the field "creative" and reports a load;
// show(), click(), close() report those events. The banner is a view: the creative is rendered in a
// WebView child.
package com.adcolony.sdk;

import android.content.Context;
import android.webkit.WebView;
import android.widget.FrameLayout;

public class AdColonyAdView extends FrameLayout {
    public final String zoneId;
    public AdColonyAdViewListener listener;
    public String creative;

    public AdColonyAdView(Context context, String zoneId) {
        super(context);
        this.zoneId = zoneId;
    }

    public String getZoneId() {
        return zoneId;
    }

    public void setListener(AdColonyAdViewListener listener) {
        this.listener = listener;
    }

    public void load(String creative) {
        this.creative = creative;
        removeAllViews();
        WebView webView = new WebView(getContext());
        webView.loadDataWithBaseURL(null, creative, "text/html", "utf-8", null);
        addView(webView);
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
