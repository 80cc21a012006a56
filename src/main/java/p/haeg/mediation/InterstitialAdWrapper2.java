/*
 * MediationConfig for the "interstitial" label, passing the optional JSON config through
 * unchanged.
 */
package p.haeg.mediation;

import androidx.annotation.Nullable;

import org.json.JSONObject;

public class InterstitialAdWrapper2 extends MediationConfig {
    public InterstitialAdWrapper2(@Nullable JSONObject config) {
        super(config, "interstitial");
    }
}
