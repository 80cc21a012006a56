// Stand-in for BidMachine's auction result (no reachable registry serves the SDK).
package io.bidmachine.models;

import io.bidmachine.CreativeFormat;

public class AuctionResult {
    private final String creativeId;
    private final CreativeFormat creativeFormat;

    public AuctionResult(String creativeId, CreativeFormat creativeFormat) {
        this.creativeId = creativeId;
        this.creativeFormat = creativeFormat;
    }

    public String getCreativeId() {
        return creativeId;
    }

    public CreativeFormat getCreativeFormat() {
        return creativeFormat;
    }
}
