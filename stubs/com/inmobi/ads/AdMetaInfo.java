// Stand-in for InMobi, which no reachable registry serves: only what the project calls.
package com.inmobi.ads;

import org.json.JSONObject;

// What a loaded ad tells about itself: its creative id and the bid it won (may be null).
public class AdMetaInfo {
    public final String creativeID;
    public final JSONObject bidInfo;

    public AdMetaInfo(String creativeID, JSONObject bidInfo) {
        this.creativeID = creativeID;
        this.bidInfo = bidInfo;
    }

    public String getCreativeID() {
        return creativeID;
    }

    public JSONObject getBidInfo() {
        return bidInfo;
    }
}
