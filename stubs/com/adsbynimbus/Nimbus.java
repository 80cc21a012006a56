// Stand-in for the Nimbus SDK entry object (no reachable registry serves the SDK); `version` is read by reflection.
package com.adsbynimbus;

public final class Nimbus {
    public static final String version = "2.26.1";
}
