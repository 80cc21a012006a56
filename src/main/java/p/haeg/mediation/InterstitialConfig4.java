/*
 * Passes an optional JSON config to the base holder under the interstitial key.
 */
package p.haeg.mediation;

import org.jetbrains.annotations.Nullable;
import org.json.JSONObject;

public final class InterstitialConfig4 extends AdNetworkConfigHolder {
    public InterstitialConfig4(@Nullable JSONObject config) {
        super(config, "interstitial");
    }
}
