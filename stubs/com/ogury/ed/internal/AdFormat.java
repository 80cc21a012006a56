// Stand-in for Ogury's internal ad formats (no reachable registry serves the SDK).
package com.ogury.ed.internal;

public enum AdFormat {
    OPTIN_VIDEO
}
