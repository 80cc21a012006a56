// Stand-in for InMobi, which no reachable registry serves: only what the project calls.
// Host hooks (the same in every ad stand-in): setListener(l) gives the listener; load(creative)
// keeps the creative (HTML, VAST or JSON) in the field "creative" and reports a load;
// show(), click(), close() report those events; rewarded ads also have reward().
// The ad's creativeId and bidInfo (reported in AdMetaInfo) are public for the host to set.
// The banner is a view: the creative is rendered in a WebView child.
package com.inmobi.ads;

import android.content.Context;
import android.webkit.WebView;
import android.widget.RelativeLayout;

import com.inmobi.ads.listeners.BannerAdEventListener;

import org.json.JSONObject;

import java.util.HashMap;

public class InMobiBanner extends RelativeLayout {
    public final long placementId;
    public BannerAdEventListener listener;
    public String creative;
    public String creativeId;
    public JSONObject bidInfo;

    public InMobiBanner(Context context, long placementId) {
        super(context);
        this.placementId = placementId;
    }

    public void setListener(BannerAdEventListener listener) {
        this.listener = listener;
    }

    public void load(String creative) {
        this.creative = creative;
        removeAllViews();
        WebView webView = new WebView(getContext());
        webView.loadDataWithBaseURL(null, creative, "text/html", "utf-8", null);
        addView(webView);
        AdMetaInfo info = new AdMetaInfo(creativeId, bidInfo);
        if (listener != null) {
            listener.onAdFetchSuccessful(this, info);
            listener.onAdLoadSucceeded(this, info);
        }
    }

    public void show() {
        if (listener != null) {
            listener.onAdDisplayed(this);
            listener.onAdImpression(this);
        }
    }

    public void click() {
        if (listener != null) listener.onAdClicked(this, new HashMap<>());
    }

    public void close() {
        if (listener != null) listener.onAdDismissed(this);
    }
}
