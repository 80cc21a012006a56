// Stand-in for BidMachine's ad base class (no reachable registry serves the SDK); six type parameters as
// the code's BidMachineAd<*, *, *, *, *, *> needs.
// Host hooks: new BidMachineAd<>(creativeId); hostLoad(creative) keeps the creative in `ad` (one
// rendering phase with a "vast" component for a VAST creative, else "mraid") and its format (Video for
// VAST, else Banner) in the auction result.
package io.bidmachine;

import com.explorestack.protobuf.adcom.Ad;
import io.bidmachine.models.AuctionResult;
import io.bidmachine.protobuf.AdExtension;
import java.util.Collections;

public class BidMachineAd<SelfType, AdRequestType, AdObjectType, AdObjectParams, UnifiedAdRequestParamsType,
        AdListenerType> {
    public final String creativeId;
    public Ad ad;
    private AuctionResult auctionResult;

    public BidMachineAd(String creativeId) {
        this.creativeId = creativeId;
    }

    public AuctionResult getAuctionResult() {
        return auctionResult;
    }

    public void hostLoad(String creative) {
        boolean vast = creative.contains("<VAST");
        AdExtension.Component component = new AdExtension.Component(vast ? "vast" : "mraid", creative);
        ad = new Ad(creativeId, new AdExtension(new AdExtension.RenderingConfiguration(Collections.singletonList(
                new AdExtension.Phase(Collections.singletonList(component))))));
        auctionResult = new AuctionResult(creativeId, vast ? CreativeFormat.Video : CreativeFormat.Banner);
    }
}
