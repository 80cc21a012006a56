/*
 * Configures AdNetworkConfig2 for the "banner" section of the given JSON and adds nothing else.
 */
package p.haeg.mediation;

import org.jetbrains.annotations.Nullable;
import org.json.JSONObject;

public final class PrebidAdNetworkBannerConfig extends AdNetworkConfig2 {

    public PrebidAdNetworkBannerConfig(@Nullable JSONObject json) {
        super(json, "banner");
    }
}
