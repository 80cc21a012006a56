// Stand-in for Nimbus's auction response (no reachable registry serves the SDK): wraps the winning bid.
package com.adsbynimbus.request;

import com.adsbynimbus.openrtb.response.BidResponse;

public class NimbusResponse {
    private final BidResponse bid;

    public NimbusResponse(BidResponse bid) {
        this.bid = bid;
    }

    public BidResponse getBid() {
        return bid;
    }
}
