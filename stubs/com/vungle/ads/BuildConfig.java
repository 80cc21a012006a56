// Stand-in for Vungle (Liftoff Monetize), which no reachable registry serves: only what the project calls.
package com.vungle.ads;

public final class BuildConfig {
    public static final String VERSION_NAME = "7.4.0";
}
