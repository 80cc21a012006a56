// Stand-in for the Yandex Mobile Ads SDK entry class (no reachable registry serves it).
package com.yandex.mobile.ads.common;

public class MobileAds {
    public static final String LIBRARY_VERSION = "7.0.0";

    public static String getLibraryVersion() {
        return LIBRARY_VERSION;
    }
}
