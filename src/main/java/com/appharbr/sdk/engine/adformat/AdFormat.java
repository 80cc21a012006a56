package com.appharbr.sdk.engine.adformat;

/**
 * The ad formats the SDK watches; the id is the number the backend and the local stores use.
 */
public enum AdFormat {
    INTERSTITIAL(1, true),
    REWARDED(2, true),
    BANNER(3, false),
    NATIVE(4, false),
    REWARDED_INTERSTITIAL(5, true),
    SPLASH_SCREEN(6, true);

    private final int id;
    private final boolean fullScreen;

    AdFormat(int id, boolean fullScreen) {
        this.id = id;
        this.fullScreen = fullScreen;
    }

    public int getId() {
        return id;
    }

    public boolean isFullScreenFormat() {
        return fullScreen;
    }

    /** The format with this id, or null for an id this version doesn't know. */
    public static AdFormat valueFrom(int id) {
        for (AdFormat format : values()) {
            if (format.id == id) {
                return format;
            }
        }
        return null;
    }
}
