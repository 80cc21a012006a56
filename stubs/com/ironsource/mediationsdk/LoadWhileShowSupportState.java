// Stand-in for IronSource / LevelPlay, which no reachable registry serves: only what the project calls.
package com.ironsource.mediationsdk;

public enum LoadWhileShowSupportState {
    NONE
}
