/* Stand-in for Google Mobile Ads' MobileAds (an AAR no reachable registry serves). */
package com.google.android.gms.ads;

public class MobileAds {

    /** The SDK release whose surface this stand-in gives (the one the code is written against). */
    private static final VersionInfo VERSION = new VersionInfo(23, 6, 0);

    /** What the app (or the code) set with setAppMuted; the host reads it. */
    public static boolean appMuted;

    public static void setAppMuted(boolean muted) {
        appMuted = muted;
    }

    public static VersionInfo getVersion() {
        return VERSION;
    }
}
