// Stand-in for Meta Audience Network, which no reachable registry serves: only what the project calls.
package com.facebook.ads;

public final class BuildConfig {
    public static final String VERSION_NAME = "6.17.0";
}
