// Stand-in for Amazon's bid response (no reachable registry serves the SDK); the code only casts to it
// and reads it by reflection. Host hooks: new DTBAdResponse(slotUuid); hostLoad(creative) keeps the creative in `creative`.
package com.amazon.device.ads;

public class DTBAdResponse {
    public final String slotUuid;
    public String creative;

    public DTBAdResponse(String slotUuid) {
        this.slotUuid = slotUuid;
    }

    public void hostLoad(String creative) {
        this.creative = creative;
    }
}
