// Stand-in for InMobi, which no reachable registry serves: only what the project calls.
// Host hooks (the same in every ad stand-in): setListener(l) gives the listener; load(creative)
// keeps the creative (HTML, VAST or JSON) in the field "creative" and reports a load;
// show(), click(), close() report those events; rewarded ads also have reward().
// The ad's creativeId and bidInfo (reported in AdMetaInfo) are public for the host to set.
package com.inmobi.ads;

import com.inmobi.ads.listeners.InterstitialAdEventListener;

import org.json.JSONObject;

import java.util.HashMap;

// Interstitial and rewarded ads alike.
public class InMobiInterstitial {
    public final long placementId;
    public InterstitialAdEventListener listener;
    public String creative;
    public String creativeId;
    public JSONObject bidInfo;
    public AdMetaInfo info;

    public InMobiInterstitial(long placementId) {
        this.placementId = placementId;
    }

    public void setListener(InterstitialAdEventListener listener) {
        this.listener = listener;
    }

    public void load(String creative) {
        this.creative = creative;
        info = new AdMetaInfo(creativeId, bidInfo);
        if (listener != null) {
            listener.onAdFetchSuccessful(this, info);
            listener.onAdLoadSucceeded(this, info);
        }
    }

    public void show() {
        if (listener != null) {
            listener.onAdWillDisplay(this);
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
