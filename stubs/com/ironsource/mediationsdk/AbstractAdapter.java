// Stand-in for IronSource / LevelPlay, which no reachable registry serves: only what the project calls.
package com.ironsource.mediationsdk;

// The project resets this field by name on adapters it finds.
public abstract class AbstractAdapter {
    private LoadWhileShowSupportState mBannerLoadWhileShowSupportState;
}
