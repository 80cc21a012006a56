// Stand-in for InMobi, which no reachable registry serves: only what the project calls.
package com.inmobi.sdk;

public class InMobiSdk {
    public static String getVersion() {
        return "10.7.0";
    }
}
