// Stand-in for Amazon APS's entry class (no reachable registry serves the SDK).
package com.amazon.aps.ads;

public class Aps {
    public static final String SDK_VERSION = "aps-android-9.10.2";

    public static String getSdkVersion() {
        return SDK_VERSION;
    }
}
