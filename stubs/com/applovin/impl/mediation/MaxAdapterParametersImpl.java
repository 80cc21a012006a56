// Stand-in for AppLovin MAX, which no reachable registry serves: only what the project calls.
// The parameters MAX hands a network's adapter for a bid the network won, kept with the ad MAX serves
// (the host puts them on MaxAd.mediatedAd); getBidResponse gives the bid's response as MAX received it.
package com.applovin.impl.mediation;

import com.applovin.mediation.adapter.parameters.MaxAdapterResponseParameters;

public class MaxAdapterParametersImpl implements MaxAdapterResponseParameters {
    private final String bidResponse;

    public MaxAdapterParametersImpl(String bidResponse) {
        this.bidResponse = bidResponse;
    }

    @Override
    public String getBidResponse() {
        return bidResponse;
    }
}
