// Stand-in for Amazon's bid response (no reachable registry serves the SDK); the code only casts to it
// and reads it by reflection. Host hooks: new DTBAdResponse(slotUuid); hostLoad(creative) keeps the creative in `creative`,
// hostLoad(creative, bidId, crid) also the winning bid's id and creative id.
package com.amazon.device.ads;

public class DTBAdResponse {
    public final String slotUuid;
    public String creative;
    public String bidId;
    public String crid;

    public DTBAdResponse(String slotUuid) {
        this.slotUuid = slotUuid;
    }

    // The bid's rendering parameters; "bid_identifier" is the winning bid's id.
    public android.os.Bundle getRenderingBundle() {
        android.os.Bundle bundle = new android.os.Bundle();
        bundle.putString("bid_identifier", bidId);
        return bundle;
    }

    public void hostLoad(String creative) {
        this.creative = creative;
    }

    public void hostLoad(String creative, String bidId, String crid) {
        hostLoad(creative);
        this.bidId = bidId;
        this.crid = crid;
    }
}
