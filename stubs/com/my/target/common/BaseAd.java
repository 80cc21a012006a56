// Stand-in for myTarget's base ad class (no reachable registry serves the SDK).
// Subclasses carry the host hooks; `adSource` names the network that served the ad, if any.
package com.my.target.common;

import com.my.target.common.models.AdBanner;

public abstract class BaseAd {
    public final int slotId;
    public String adSource;
    protected AdBanner adBanner;

    protected BaseAd(int slotId) {
        this.slotId = slotId;
    }

    public String getAdSource() {
        return adSource;
    }

    public AdBanner getAdBanner() {
        return adBanner;
    }
}
