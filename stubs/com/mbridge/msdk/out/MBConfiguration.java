// Stand-in for Mintegral's SDK constants (no reachable registry serves the SDK); read by reflection.
package com.mbridge.msdk.out;

public class MBConfiguration {
    public static final String SDK_VERSION = "MAL_16.5.21";
}
