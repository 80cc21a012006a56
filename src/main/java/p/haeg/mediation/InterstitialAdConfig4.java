/*
 * Config built on the given JSON with the "interstitial" key; its base does all the work.
 */
package p.haeg.mediation;

import org.jetbrains.annotations.Nullable;
import org.json.JSONObject;

public final class InterstitialAdConfig4 extends AdNetworkConfig6 {
    public InterstitialAdConfig4(@Nullable JSONObject json) {
        super(json, "interstitial");
    }
}
