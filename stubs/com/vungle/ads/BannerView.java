// Stand-in for Vungle (Liftoff Monetize), which no reachable registry serves: only what the project calls.
// Host hook: load(creative) keeps the creative (the ad response JSON that AdPayload reads) in the
// field "creative" and its AdPayload in adInternal.advertisement (the project names no Vungle
// listener, so none is called).
package com.vungle.ads;

import android.content.Context;
import android.widget.RelativeLayout;

// The view a banner ad is shown in.
public class BannerView extends RelativeLayout {
    public BannerView(Context context) {
        super(context);
    }
}
