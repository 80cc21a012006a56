// Stand-in for AppLovin MAX, which no reachable registry serves: only what the project calls.
// Host hooks (the same in every ad stand-in): setListener(l) gives the listener; load(creative)
// keeps the creative (HTML, VAST or JSON) in the field "creative" and reports a load;
// show(), click(), close() report those events; rewarded ads also have reward().
// show(activity) starts AppLovinFullscreenActivity from the activity: it shows the creative and reports the show;
// show(activity, page) has it show the creative in the WebView the host gives.
package com.applovin.mediation.ads;

import android.app.Activity;
import android.content.Intent;
import android.webkit.WebView;

import com.applovin.adview.AppLovinFullscreenActivity;

import com.applovin.mediation.MaxAd;
import com.applovin.mediation.MaxAdListener;

// What interstitial and rewarded ads share.
public abstract class MaxFullscreenAd<L extends MaxAdListener> {
    public final String adUnitId;
    public L listener;
    public String creative;
    public MaxAd ad;
    /** The ad AppLovinFullscreenActivity shows. */
    public static MaxFullscreenAd<?> showing;
    /** The WebView the host gave AppLovinFullscreenActivity to show the creative in (null: its own). */
    public WebView page;

    protected MaxFullscreenAd(String adUnitId) {
        this.adUnitId = adUnitId;
    }

    public String getAdUnitId() {
        return adUnitId;
    }

    public void setListener(L listener) {
        this.listener = listener;
    }

    public void load(String creative) {
        this.creative = creative;
        ad = new MaxAd(adUnitId, creative);
        if (listener != null) listener.onAdLoaded(ad);
    }

    // An ad a mediated network served (a MaxAd holding the network's ad object) is reported loaded.
    public void loadMediated(MaxAd served) {
        ad = served;
        if (listener != null) listener.onAdLoaded(ad);
    }

    public void show(Activity activity) {
        showing = this;
        activity.startActivity(new Intent(activity, AppLovinFullscreenActivity.class));
    }

    public void show(Activity activity, WebView page) {
        this.page = page;
        show(activity);
    }

    public void show() {
        if (listener != null) listener.onAdDisplayed(ad);
    }

    public void click() {
        if (listener != null) listener.onAdClicked(ad);
    }

    public void close() {
        if (listener != null) listener.onAdHidden(ad);
    }
}
