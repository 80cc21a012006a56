// Stand-in for Fyber FairBid, which no reachable registry serves: only what the project calls.
// FairBid calls its listeners statically, per placement; the project wraps them, so a host calls
// the listener methods itself (no FairBid ad class is named by the project).
package com.fyber.fairbid.ads.interstitial;

import com.fyber.fairbid.ads.ImpressionData;

public interface InterstitialListener {
    void onRequestStart(String placementId, String requestId);

    void onAvailable(String placementId);

    void onUnavailable(String placementId);

    void onShow(String placementId, ImpressionData impressionData);

    void onShowFailure(String placementId, ImpressionData impressionData);

    void onClick(String placementId);

    void onHide(String placementId);
}
