// Stand-in for AppLovin MAX, which no reachable registry serves: only what the project calls.
package com.applovin.mediation.adapter.parameters;

public interface MaxAdapterResponseParameters {
    String getBidResponse();
}
