// Stand-in for Fyber FairBid, which no reachable registry serves: only what the project calls.
// FairBid calls its listeners statically, per placement; the project wraps them, so a host calls
// the listener methods itself (no FairBid ad class is named by the project).
package com.fyber.fairbid.ads.banner;

import com.fyber.fairbid.ads.ImpressionData;

public interface BannerListener {
    void onRequestStart(String placementId, String requestId);

    void onLoad(String placementId);

    void onError(String placementId, BannerError error);

    void onShow(String placementId, ImpressionData impressionData);

    void onClick(String placementId);
}
