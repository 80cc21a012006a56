// Stand-in for Meta Audience Network, which no reachable registry serves: only what the project calls.
// Host hooks (the same in every ad stand-in): setListener(l) gives the listener; load(creative)
// keeps the creative (HTML, VAST or JSON) in the field "creative" and reports a load;
// show(), click(), close() report those events; rewarded ads also have reward().
// The banner is a view: the creative is rendered in a WebView child (a banner reports no close).
package com.facebook.ads;

import android.content.Context;
import android.webkit.WebView;
import android.widget.RelativeLayout;

public class AdView extends RelativeLayout implements Ad {
    public final String placementId;
    public AdListener listener;
    public String creative;

    public AdView(Context context, String placementId) {
        super(context);
        this.placementId = placementId;
    }

    public String getPlacementId() {
        return placementId;
    }

    public void setListener(AdListener listener) {
        this.listener = listener;
    }

    public void load(String creative) {
        this.creative = creative;
        removeAllViews();
        WebView webView = new WebView(getContext());
        webView.loadDataWithBaseURL(null, creative, "text/html", "utf-8", null);
        addView(webView);
        if (listener != null) listener.onAdLoaded(this);
    }

    public void show() {
        if (listener != null) listener.onLoggingImpression(this);
    }

    public void click() {
        if (listener != null) listener.onAdClicked(this);
    }
}
