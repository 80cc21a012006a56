// Stand-in for Vungle (Liftoff Monetize), which no reachable registry serves: only what the project calls.
// Host hook: load(creative) keeps the creative (the ad response JSON that AdPayload reads) in the
// field "creative" and its AdPayload in adInternal.advertisement, then tells the listener (setListener;
// an empty creative: onAdFailedToLoad);
// show(), click(), close() tell it those events. A full-screen ad is a plain BaseAd: show(activity)
// starts VungleActivity, which shows its markup and reports the show.
package com.vungle.ads;

import android.app.Activity;
import android.content.Intent;
import android.util.Base64;
import android.webkit.WebView;

import com.vungle.ads.internal.ui.VungleActivity;

import com.vungle.ads.internal.AdInternal;
import com.vungle.ads.internal.model.AdPayload;

import org.json.JSONException;
import org.json.JSONObject;

public class BaseAd {
    public final String placementId;
    public final AdInternal adInternal = new AdInternal();
    public String creative;
    public BaseAdListener listener;
    /** The ad VungleActivity shows. */
    public static BaseAd showing;

    public BaseAd(String placementId) {
        this.placementId = placementId;
    }

    public void load(String creative) throws JSONException {
        if (creative.isEmpty()) {
            if (listener != null) listener.onAdFailedToLoad(this, new VungleError());
            return;
        }
        adInternal.advertisement = new AdPayload(new JSONObject(creative));
        this.creative = creative;
        render();
        if (listener != null) listener.onAdLoaded(this);
    }

    /** Shows a loaded markup; a banner does it at load. */
    protected void render() {
    }

    /** The ad's markup: its mraidArgs "ADM_HTML", base64. */
    public String markup() {
        return new String(Base64.decode(adInternal.advertisement.mraidArgs.get("ADM_HTML"), Base64.DEFAULT));
    }

    /** The WebView VungleActivity shows the markup in, when the host gives one (else it makes its own). */
    public WebView page;

    public void show(Activity activity, WebView page) {
        this.page = page;
        show(activity);
    }

    public void show(Activity activity) {
        showing = this;
        activity.startActivity(new Intent(activity, VungleActivity.class));
    }

    public void setListener(BaseAdListener listener) {
        this.listener = listener;
    }

    public void show() {
        if (listener != null) listener.onAdStart(this);
    }

    public void click() {
        if (listener != null) listener.onAdClicked(this);
    }

    public void close() {
        if (listener != null) listener.onAdEnd(this);
    }

    public String getCreativeId() {
        return adInternal.advertisement == null ? null : adInternal.advertisement.creativeId;
    }
}
