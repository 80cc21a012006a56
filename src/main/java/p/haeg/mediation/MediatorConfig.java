/*
 * Interstitial form of AdNetworkConfig2: passes the raw JSON and the key "interstitial" to the
 * base.
 */
package p.haeg.mediation;

import org.jetbrains.annotations.Nullable;
import org.json.JSONObject;

public final class MediatorConfig extends AdNetworkConfig2 {

    public MediatorConfig(@Nullable JSONObject rawConfig) {
        super(rawConfig, "interstitial");
    }

}
