// Stand-in for Chartboost, which no reachable registry serves: only what the project calls.
package com.chartboost.sdk.ads;

public interface Ad {
}
