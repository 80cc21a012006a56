/* Stand-in for Google's User Messaging Platform ConsentRequestParameters (an AAR no reachable registry serves). */
package com.google.android.ump;

/**
 * Keeps its three settings with no getters, and the stub's requestConsentInfoUpdate ignores them,
 * unlike the SDK, which sends them with the request.
 */
public class ConsentRequestParameters {

    private final boolean tagForUnderAgeOfConsent;
    private final ConsentDebugSettings consentDebugSettings;
    private final String adMobAppId;

    private ConsentRequestParameters(Builder builder) {
        tagForUnderAgeOfConsent = builder.tagForUnderAgeOfConsent;
        consentDebugSettings = builder.consentDebugSettings;
        adMobAppId = builder.adMobAppId;
    }

    public static class Builder {

        private boolean tagForUnderAgeOfConsent;
        private ConsentDebugSettings consentDebugSettings;
        private String adMobAppId;

        public Builder setTagForUnderAgeOfConsent(boolean underAge) {
            tagForUnderAgeOfConsent = underAge;
            return this;
        }

        public Builder setConsentDebugSettings(ConsentDebugSettings settings) {
            consentDebugSettings = settings;
            return this;
        }

        public Builder setAdMobAppId(String appId) {
            adMobAppId = appId;
            return this;
        }

        public ConsentRequestParameters build() {
            return new ConsentRequestParameters(this);
        }
    }
}
