// Stand-in for Prebid Mobile's bid response (no reachable registry serves the SDK). The ad unit
// stand-ins build one from the creative the host loads: the creative is the winning bid's markup and
// its creative id is "crid-" plus the markup's hash, so one creative keeps one id.
package org.prebid.mobile.rendering.bidding.data.bid;

import org.prebid.mobile.configuration.AdUnitConfiguration;

public class BidResponse {
    private final Bid winningBid;
    private final AdUnitConfiguration adUnitConfiguration;

    public BidResponse(String creative, AdUnitConfiguration adUnitConfiguration) {
        this.winningBid = new Bid(creative, "crid-" + Integer.toHexString(creative.hashCode()));
        this.adUnitConfiguration = adUnitConfiguration;
    }

    public Bid getWinningBid() {
        return winningBid;
    }

    public AdUnitConfiguration getAdUnitConfiguration() {
        return adUnitConfiguration;
    }
}
