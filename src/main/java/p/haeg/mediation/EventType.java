package p.haeg.mediation;

import androidx.annotation.NonNull;

/** The kind of a feature event reported with an ad ("eventType"): autoplay sound, or a time limit that closed a full-screen ad. */
public enum EventType {
    AUTOPLAY_SOUND("autoplay_sound"),
    INTERSTITIAL_TIME_LIMIT("interstitial_time_limit"),
    REWARDED_TIME_LIMIT("rewarded_time_limit");

    @NonNull
    private final String value;

    EventType(@NonNull String value) {
        this.value = value;
    }

    @NonNull
    public String getValue() {
        return value;
    }
}
