// Stand-in for Vungle (Liftoff Monetize), which no reachable registry serves: only what the project calls.
// Host hook: load(creative) keeps the creative (the ad response JSON that AdPayload reads) in the
// field "creative" and its AdPayload in adInternal.advertisement (the project names no Vungle
// listener, so none is called). A full-screen ad is a plain BaseAd.
package com.vungle.ads;

import com.vungle.ads.internal.AdInternal;
import com.vungle.ads.internal.model.AdPayload;

import org.json.JSONException;
import org.json.JSONObject;

public class BaseAd {
    public final String placementId;
    public final AdInternal adInternal = new AdInternal();
    public String creative;

    public BaseAd(String placementId) {
        this.placementId = placementId;
    }

    public void load(String creative) throws JSONException {
        adInternal.advertisement = new AdPayload(new JSONObject(creative));
        this.creative = creative;
    }

    public String getCreativeId() {
        return adInternal.advertisement == null ? null : adInternal.advertisement.creativeId;
    }
}
