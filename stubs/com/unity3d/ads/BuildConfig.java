// Stand-in for Unity Ads, which no reachable registry serves: only what the project calls.
package com.unity3d.ads;

public final class BuildConfig {
    public static final String VERSION_NAME = "4.12.0";
}
