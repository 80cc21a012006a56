// Stand-in for Vungle (Liftoff Monetize), which no reachable registry serves: only what the project calls.
package com.vungle.ads.internal;

import com.vungle.ads.internal.model.AdPayload;

// An ad's inner state: the payload it was loaded with.
public class AdInternal {
    public AdPayload advertisement;

    public AdPayload getAdvertisement() {
        return advertisement;
    }
}
