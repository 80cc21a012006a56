// Stand-in for the Moloco SDK's build constants (no reachable registry serves the SDK); read by reflection.
package com.moloco.sdk;

public final class BuildConfig {
    public static final String SDK_VERSION_NAME = "3.12.1";
}
