// Stand-in for AppLovin MAX, which no reachable registry serves: only what the project calls.
// Host hooks (the same in every ad stand-in): setListener(l) gives the listener; load(creative)
// keeps the creative (HTML, VAST or JSON) in the field "creative" and reports a load;
// show(), click(), close() report those events; rewarded ads also have reward().
package com.applovin.mediation.ads;

import com.applovin.mediation.MaxReward;
import com.applovin.mediation.MaxRewardedAdListener;

public class MaxRewardedAd extends MaxFullscreenAd<MaxRewardedAdListener> {
    public MaxRewardedAd(String adUnitId) {
        super(adUnitId);
    }

    public void reward() {
        if (listener != null) listener.onUserRewarded(ad, new MaxReward());
    }
}
