// Stand-in for Chartboost, which no reachable registry serves: only what the project calls.
// Host hook: load(creative) keeps the creative (HTML, VAST or JSON) in the field "creative"
// (the project names no Chartboost listener, so none is called).
package com.chartboost.sdk.ads;

public class Banner implements Ad {
    public final String location;
    public String creative;

    public Banner(String location) {
        this.location = location;
    }

    public void load(String creative) {
        this.creative = creative;
    }
}
