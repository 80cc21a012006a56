// Stand-in for DT Exchange (Inneractive), which no reachable registry serves: only what the project calls.
package com.fyber.inneractive.sdk.external;

public class InneractiveAdManager {
    public static String getVersion() {
        return "8.3.0";
    }
}
