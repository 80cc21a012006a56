// Stand-in for AppLovin MAX, which no reachable registry serves: only what the project calls.
package com.applovin.mediation;

import android.os.Bundle;

// One network's answer in a waterfall.
public class MaxNetworkResponseInfo {
    public enum AdLoadState { AD_LOADED, FAILED_TO_LOAD }

    public final MaxMediatedNetworkInfo mediatedNetwork;
    public final AdLoadState adLoadState;
    public final Bundle credentials;

    public MaxNetworkResponseInfo(MaxMediatedNetworkInfo mediatedNetwork, AdLoadState adLoadState, Bundle credentials) {
        this.mediatedNetwork = mediatedNetwork;
        this.adLoadState = adLoadState;
        this.credentials = credentials;
    }

    public MaxMediatedNetworkInfo getMediatedNetwork() {
        return mediatedNetwork;
    }

    public AdLoadState getAdLoadState() {
        return adLoadState;
    }

    public Bundle getCredentials() {
        return credentials;
    }
}
