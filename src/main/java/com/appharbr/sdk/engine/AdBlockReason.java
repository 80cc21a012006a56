package com.appharbr.sdk.engine;

import androidx.annotation.Nullable;

/**
 * Why an ad was blocked or reported. The backend sends the reason as a number
 * (the part after '#' of a rule's version, see BlockMatch.parseReason).
 */
public enum AdBlockReason {
    OTHER(0),
    AUTO_REDIRECT(1),
    MALICIOUS(2),
    OFFENSIVE_CONTENT(3),
    ADULT_CONTENT(4),
    MISLEADING(5),
    AUTOPLAY_SOUND(6),
    CUSTOM_RULE(7),
    APP_EXPERIENCE_FORCE_CLOSE_AD(8);

    private final int id;

    AdBlockReason(int id) {
        this.id = id;
    }

    public int getId() {
        return id;
    }

    /** The reason with this code, or null for a code this version doesn't know. */
    @Nullable
    public static AdBlockReason valueOf(@Nullable Integer code) {
        if (code != null) {
            for (AdBlockReason reason : values()) {
                if (reason.id == code) {
                    return reason;
                }
            }
        }
        return null;
    }
}
