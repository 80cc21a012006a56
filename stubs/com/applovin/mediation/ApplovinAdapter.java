// Stand-in for AppLovin MAX, which no reachable registry serves: only what the project calls.
package com.applovin.mediation;

public class ApplovinAdapter {
}
