// Stand-in for InMobi, which no reachable registry serves: only what the project calls.
// Host hooks (the same in every ad stand-in): setListener(l) gives the listener; load(creative)
// keeps the creative (HTML, VAST or JSON) in the field "creative" and reports a load;
// show(), click(), close() report those events; rewarded ads also have reward().
// The ad's creativeId and bidInfo (reported in AdMetaInfo) are public for the host to set.
package com.inmobi.ads;

import com.inmobi.ads.listeners.BannerAdEventListener;

import org.json.JSONObject;

import java.util.HashMap;

public class InMobiBanner {
    public final long placementId;
    public BannerAdEventListener listener;
    public String creative;
    public String creativeId;
    public JSONObject bidInfo;

    public InMobiBanner(long placementId) {
        this.placementId = placementId;
    }

    public void setListener(BannerAdEventListener listener) {
        this.listener = listener;
    }

    public void load(String creative) {
        this.creative = creative;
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
