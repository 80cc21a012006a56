// Stand-in for IronSource / LevelPlay, which no reachable registry serves: only what the project calls.
package com.ironsource.mediationsdk.adunit.adapter.utility;

// What a network adapter was given to load an ad: the server data (the creative or bid payload).
public class AdData {
    public final String serverData;

    public AdData(String serverData) {
        this.serverData = serverData;
    }

    public String getServerData() {
        return serverData;
    }
}
