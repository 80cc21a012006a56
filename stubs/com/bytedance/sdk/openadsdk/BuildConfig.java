// Stand-in for the Pangle SDK's build constants (no reachable registry serves the SDK); read by reflection.
package com.bytedance.sdk.openadsdk;

public final class BuildConfig {
    public static final String VERSION_NAME = "6.2.0.4";
}
