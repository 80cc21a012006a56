// Stand-in for Prebid Mobile's build constants (no reachable registry serves the SDK); read by reflection.
package org.prebid.mobile.core;

public final class BuildConfig {
    public static final String VERSION = "2.2.3";
}
