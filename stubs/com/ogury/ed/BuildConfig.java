// Stand-in for Ogury's SDK, which no reachable registry serves: only what the project calls.
package com.ogury.ed;

public final class BuildConfig {
    public static final String VERSION_NAME = "5.0.0";
}
