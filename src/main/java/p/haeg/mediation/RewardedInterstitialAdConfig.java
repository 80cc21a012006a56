package p.haeg.mediation;

import org.jetbrains.annotations.Nullable;
import org.json.JSONObject;

/**
 * RewardedInterstitialAdConfig is a subclass of the RewardedInterstitialConfig
 * that represents the configuration of a rewarded interstitial ad.
 */
public final class RewardedInterstitialAdConfig extends RewardedInterstitialConfig {

    /**
     * Constructor for RewardedInterstitialAdConfig.
     *
     * @param json The JSON object representing the configuration of the ad.
     */
    public RewardedInterstitialAdConfig(@Nullable JSONObject json) {
        super(json, AdObjectType.ADMOB_REWARDED_INTERSTITIAL_CID);
    }
}
