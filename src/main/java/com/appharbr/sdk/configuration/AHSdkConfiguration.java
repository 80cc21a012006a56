package com.appharbr.sdk.configuration;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.appharbr.sdk.engine.AdSdk;
import com.appharbr.sdk.engine.adformat.AdFormat;

import java.util.Collections;
import java.util.List;
import java.util.Map;

/**
 * The app's configuration of the SDK, given at initialisation: debug switches, mute preferences, the
 * ad networks and formats to watch, publisher time limits and the networks behind each mediator's
 * placements. Every setter returns this configuration.
 */
public class AHSdkConfiguration {

    /**
     * Debug switches, for testing an integration: debug mode, blocking every ad, reporting every ad, and
     * domains whose ads are blocked.
     */
    public static class Debug {
        private static final Debug OFF = new Debug(false, false);

        private final boolean debug;
        private final boolean blockAll;
        private boolean reportAll;
        @NonNull
        private List<String> blockDomains = Collections.emptyList();

        public Debug(boolean debug, boolean blockAll) {
            this.debug = debug;
            this.blockAll = blockAll;
        }

        @NonNull
        public Debug setReportAll(boolean reportAll) {
            this.reportAll = reportAll;
            return this;
        }

        @NonNull
        public Debug setBlockDomains(@NonNull List<String> blockDomains) {
            this.blockDomains = blockDomains;
            return this;
        }

        public boolean isReportAll() {
            return reportAll;
        }

        @NonNull
        public List<String> getBlockDomains() {
            return blockDomains;
        }

        public boolean isDebug() {
            return debug;
        }

        public boolean isBlockAll() {
            return blockAll;
        }
    }

    /** The app's key with the backend: it names the app's block-list config and goes with every report. */
    @NonNull
    private final String apiKey;
    @Nullable
    private Debug debug;
    private boolean muteAds;
    private boolean publisherMuted;
    @Nullable
    private List<AdSdk> adSdks;
    @Nullable
    private List<AdFormat> adFormats;
    @Nullable
    private Map<AdFormat, TimeLimitConfig> timeLimitConfigs;
    @Nullable
    private Map<AdSdk, Map<AdFormat, List<String>>> placements;
    @NonNull
    private List<String> gamIds = Collections.emptyList();

    public AHSdkConfiguration(@NonNull String apiKey) {
        this.apiKey = apiKey;
    }

    @NonNull
    public String getApiKey() {
        return apiKey;
    }

    @Nullable
    public Debug getDebug() {
        return debug;
    }

    @Nullable
    public Debug getDebugConfig() {
        return debug;
    }

    @Nullable
    public Debug c() {
        return debug;
    }

    /** The debug switches, all off when the app set none. */
    @NonNull
    public Debug getDebugSettings() {
        return debug != null ? debug : Debug.OFF;
    }

    public boolean isDebugMode() {
        return getDebugSettings().isDebug();
    }

    @NonNull
    public AHSdkConfiguration setDebug(@Nullable Debug debug) {
        this.debug = debug;
        return this;
    }

    public boolean isMuteAdsEnabled() {
        return muteAds;
    }

    @NonNull
    public AHSdkConfiguration setMuteAds(boolean muteAds) {
        this.muteAds = muteAds;
        return this;
    }

    public boolean isPublisherMuted() {
        return publisherMuted;
    }

    @NonNull
    public AHSdkConfiguration setPublisherMuted(boolean publisherMuted) {
        this.publisherMuted = publisherMuted;
        return this;
    }

    /** The ad networks the app asks the SDK to watch; null when it named none. */
    @Nullable
    public List<AdSdk> b() {
        return adSdks;
    }

    @NonNull
    public AHSdkConfiguration setAdSdks(@Nullable List<AdSdk> adSdks) {
        this.adSdks = adSdks;
        return this;
    }

    /** The ad networks the app asks the SDK to watch, empty for all. */
    @NonNull
    public AdSdk[] getMonitoredAdNetworks() {
        return adSdks == null ? new AdSdk[0] : adSdks.toArray(new AdSdk[0]);
    }

    /** The networks the app names behind each mediator's placements. */
    @NonNull
    public String getMonitoredSpecificAdNetworks() {
        return String.valueOf(placements);
    }

    /** Ad Manager creative ids (custom ids) the app asks the SDK to block. */
    @NonNull
    public List<String> getGamIds() {
        return gamIds;
    }

    @NonNull
    public AHSdkConfiguration setGamIds(@NonNull List<String> gamIds) {
        this.gamIds = gamIds;
        return this;
    }

    /** The ad formats the app asks the SDK to watch; null when it named none. */
    @Nullable
    public List<AdFormat> getAdFormatsConfig() {
        return adFormats;
    }

    @NonNull
    public AHSdkConfiguration setAdFormats(@Nullable List<AdFormat> adFormats) {
        this.adFormats = adFormats;
        return this;
    }

    @Nullable
    public Map<AdFormat, TimeLimitConfig> getTimeLimitConfigs() {
        return timeLimitConfigs;
    }

    @NonNull
    public AHSdkConfiguration setTimeLimitConfigs(@Nullable Map<AdFormat, TimeLimitConfig> timeLimitConfigs) {
        this.timeLimitConfigs = timeLimitConfigs;
        return this;
    }

    /** Per mediator and format, the names of the ad networks its placements serve. */
    @Nullable
    public Map<AdSdk, Map<AdFormat, List<String>>> f() {
        return placements;
    }

    @NonNull
    public AHSdkConfiguration setPlacements(@Nullable Map<AdSdk, Map<AdFormat, List<String>>> placements) {
        this.placements = placements;
        return this;
    }
}
