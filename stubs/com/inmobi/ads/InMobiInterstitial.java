// Stand-in for InMobi, which no reachable registry serves: only what the project calls.
// Host hooks (the same in every ad stand-in): setListener(l) gives the listener; load(creative)
// keeps the creative (HTML, VAST or JSON) in the field "creative" and reports a load;
// show(), click(), close() report those events; rewarded ads also have reward().
// The ad's creativeId and bidInfo (reported in AdMetaInfo) are public for the host to set.
// The creative is also rendered in the ad's WebView, where the SDK finds the page by reflection;
// show() starts InMobiAdActivity, which shows that WebView and reports the display once it is resumed.
package com.inmobi.ads;

import android.content.Context;
import android.content.Intent;
import android.webkit.WebView;

import com.inmobi.ads.listeners.InterstitialAdEventListener;
import com.inmobi.ads.rendering.InMobiAdActivity;

import org.json.JSONObject;

import java.util.HashMap;

// Interstitial and rewarded ads alike.
public class InMobiInterstitial {
    /** The ad InMobiAdActivity shows. */
    public static InMobiInterstitial showing;
    public final Context context;
    public final long placementId;
    public InterstitialAdEventListener listener;
    public String creative;
    public String creativeId;
    public JSONObject bidInfo;
    public AdMetaInfo info;
    public WebView webView;

    public InMobiInterstitial(Context context, long placementId) {
        this.context = context;
        this.placementId = placementId;
    }

    public void setListener(InterstitialAdEventListener listener) {
        this.listener = listener;
    }

    public void load(String creative) {
        this.creative = creative;
        webView = new WebView(context);
        webView.loadDataWithBaseURL(null, creative, "text/html", "utf-8", null);
        info = new AdMetaInfo(creativeId, bidInfo);
        if (listener != null) {
            listener.onAdFetchSuccessful(this, info);
            listener.onAdLoadSucceeded(this, info);
        }
    }

    public void show() {
        showing = this;
        if (listener != null) listener.onAdWillDisplay(this);
        context.startActivity(new Intent(context, InMobiAdActivity.class).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
    }

    /** Called by InMobiAdActivity once it shows the ad. */
    public void displayed() {
        if (listener != null) {
            listener.onAdDisplayed(this, info);
            listener.onAdImpression(this);
        }
    }

    public void click() {
        if (listener != null) listener.onAdClicked(this, new HashMap<>());
    }

    public void reward() {
        if (listener != null) listener.onRewardsUnlocked(this, new HashMap<>());
    }

    public void close() {
        if (listener != null) listener.onAdDismissed(this);
    }
}
