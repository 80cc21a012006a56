/*
 * Interstitial config that hands the whole config to its base class under the "interstitial" key.
 */
package p.haeg.mediation;

import androidx.annotation.Nullable;

import org.json.JSONObject;

public class InterstitialAdConfig3 extends AdNetworkConfig5 {
    public InterstitialAdConfig3(@Nullable JSONObject config) {
        super(config, "interstitial");
    }
}
