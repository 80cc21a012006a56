package p.haeg.mediation;

import org.jetbrains.annotations.Nullable;
import org.json.JSONObject;

/**
 * Getting Interstitial params from remote configuration
 * Inherits params from {@link GenericAdConfig}
 *
 */
public final class GenericInterstitialConfig extends GenericAdConfig {
    /**
     * Constructor for this class.
     *
     * @param isdJson       The {@link JSONObject} which contains the data from remote configuration.
     */
    public GenericInterstitialConfig(@Nullable JSONObject isdJson) {
        super(isdJson, "interstitial");
    }
}
