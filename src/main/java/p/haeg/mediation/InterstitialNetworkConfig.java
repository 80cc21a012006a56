/*
 * Network config built from the "interstitial" section of the given JSON by BaseAdNetworkConfig.
 */
package p.haeg.mediation;

import androidx.annotation.Nullable;

import org.json.JSONObject;

public class InterstitialNetworkConfig extends BaseAdNetworkConfig {
    public InterstitialNetworkConfig(@Nullable JSONObject configString) {
        super(configString, "interstitial");
    }
}
