package p.haeg.mediation;

import org.jetbrains.annotations.Nullable;
import org.json.JSONObject;

/**
 * Getting Interstitial params from remote configuration
 * Inherits params from {@link AdNetworkConfig9}
 *
 */
public final class GenericInterstitialConfig extends AdNetworkConfig9 {
    /**
     * Constructor for this class.
     *
     * @param isdJson       The {@link JSONObject} which contains the data from remote configuration.
     */
    public GenericInterstitialConfig(@Nullable JSONObject isdJson) {
        super(isdJson, "interstitial");
    }
}
