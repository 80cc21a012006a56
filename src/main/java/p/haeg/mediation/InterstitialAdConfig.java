package p.haeg.mediation;

import androidx.annotation.Nullable;

import org.json.JSONObject;

/**
 * Class InterstitialAdConfig extends BaseAdConfig and represents
 * the configuration for an interstitial ad format.
 */
public class InterstitialAdConfig extends BaseAdConfig {

    /**
     * Constructor for InterstitialAdConfig.
     *
     * @param json The JSONObject containing the interstitial ad config.
     */
    public InterstitialAdConfig(@Nullable JSONObject json) {
        super(json, "interstitial");
    }
}
