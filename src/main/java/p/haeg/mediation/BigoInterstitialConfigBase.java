/*
 * Reads the "interstitial" section of a network config through AdNetworkConfig4.
 */
package p.haeg.mediation;

import org.jetbrains.annotations.Nullable;
import org.json.JSONObject;

public final class BigoInterstitialConfigBase extends AdNetworkConfig4 {

    public BigoInterstitialConfigBase(@Nullable JSONObject config) {
        super(config, "interstitial");
    }
}
