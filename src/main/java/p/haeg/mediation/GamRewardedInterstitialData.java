/*
 * Rewarded-interstitial config that reads the given JSON with the GAM_REWARDED_INTERSTITIAL_CID
 * object type.
 */
package p.haeg.mediation;

import org.jetbrains.annotations.Nullable;
import org.json.JSONObject;

public final class GamRewardedInterstitialData extends RewardedInterstitialConfig {

    public GamRewardedInterstitialData(@Nullable JSONObject adData) {
        super(adData, AdObjectType.GAM_REWARDED_INTERSTITIAL_CID);
    }

}
