// Stand-in for Meta Audience Network, which no reachable registry serves: only what the project calls.
// Host hooks (the same in every ad stand-in): setListener(l) gives the listener; load(creative)
// keeps the creative (HTML, VAST or JSON) in the field "creative" and reports a load;
// show(), click(), close() report those events; rewarded ads also have reward().
package com.facebook.ads;

// What the banner, interstitial and rewarded ads share (a banner reports no close).
public abstract class ListenedAd<L extends AdListener> implements Ad {
    public final String placementId;
    public L listener;
    public String creative;

    protected ListenedAd(String placementId) {
        this.placementId = placementId;
    }

    public String getPlacementId() {
        return placementId;
    }

    public void setListener(L listener) {
        this.listener = listener;
    }

    public void load(String creative) {
        this.creative = creative;
        if (listener != null) listener.onAdLoaded(this);
    }

    public void show() {
        if (listener != null) listener.onLoggingImpression(this);
    }

    public void click() {
        if (listener != null) listener.onAdClicked(this);
    }
}
