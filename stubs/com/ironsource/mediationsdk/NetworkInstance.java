// Stand-in for IronSource / LevelPlay, which no reachable registry serves: only what the project calls.
package com.ironsource.mediationsdk;

import com.ironsource.mediationsdk.adunit.adapter.listener.NetworkInitializationListener;
import com.ironsource.mediationsdk.impressionData.ImpressionData;

// A network's ad instance inside the SDK (IronSource.getInstance()): the impression of its ad and its state.
public class NetworkInstance implements NetworkInitializationListener {
    public enum State { LOADING, LOADED }

    public final ImpressionData impressionData;
    public State state;

    public NetworkInstance(ImpressionData impressionData, State state) {
        this.impressionData = impressionData;
        this.state = state;
    }
}
