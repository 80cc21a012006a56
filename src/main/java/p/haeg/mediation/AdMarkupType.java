/*
 * Lists the ad markup kinds, each paired with a fixed path string that getPath returns.
 */
package p.haeg.mediation;

import org.jetbrains.annotations.NotNull;

public enum AdMarkupType {
    UNKNOWN("unknown"),
    MRAID_HTML("programmatic/mraid"),
    MRAID_HTML_URL("programmatic/mraid-url"),
    MRAID_HTML_VIDEO("programmatic/admob-video"),
    MRAID_HTML_ENCODED("programmatic/static-interstitial"),
    VAST_ENCODED("programmatic/vast"),
    VAST("programmatic/vast-vpaid"),
    JSON("comet/campaign"),
    ADMOB_AD_REDIRECTION("programmatic/scar-admob-video");

    @NotNull
    public final String path;

    AdMarkupType(String path) {
        this.path = path;
    }

    @NotNull
    public final String getPath() {
        return this.path;
    }

    /**
     * Builds a new array on every call in declaration order, so callers may change the copy
     * without affecting later calls.
     */
    public static final AdMarkupType[] allValues() {
        return new AdMarkupType[]{
                UNKNOWN,
                MRAID_HTML,
                MRAID_HTML_URL,
                MRAID_HTML_VIDEO,
                MRAID_HTML_ENCODED,
                VAST_ENCODED,
                VAST,
                JSON,
                ADMOB_AD_REDIRECTION
        };
    }
}
