// Stand-in for Vungle (Liftoff Monetize), which no reachable registry serves: only what the project calls.
// Host hook: load(creative) keeps the creative (the ad response JSON that AdPayload reads) in the
// field "creative" and its AdPayload in adInternal.advertisement (the project names no Vungle
// listener, so none is called).
package com.vungle.ads;

import android.content.Context;

public class BannerAd extends BaseAd {
    public final BannerView bannerView;

    public BannerAd(Context context, String placementId) {
        super(placementId);
        bannerView = new BannerView(context);
    }

    public BannerView getBannerView() {
        return bannerView;
    }
}
