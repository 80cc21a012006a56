// Stand-in for Chartboost, which no reachable registry serves: only what the project calls.
package com.chartboost.sdk;

public class Chartboost {
    public static String getSDKVersion() {
        return "9.7.0";
    }
}
