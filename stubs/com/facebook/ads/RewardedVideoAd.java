// Stand-in for Meta Audience Network, which no reachable registry serves: only what the project calls.
// Host hooks (the same in every ad stand-in): setListener(l) gives the listener; load(creative)
// keeps the creative (HTML, VAST or JSON) in the field "creative" and reports a load;
// show(), click(), close() report those events; rewarded ads also have reward().
package com.facebook.ads;

public class RewardedVideoAd extends ListenedAd<S2SRewardedVideoAdListener> {
    public RewardedVideoAd(String placementId) {
        super(placementId);
    }

    public void reward() {
        if (listener != null) listener.onRewardedVideoCompleted();
    }

    public void close() {
        if (listener != null) listener.onRewardedVideoClosed();
    }
}
