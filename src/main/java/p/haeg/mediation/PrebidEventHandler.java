/*
 * Configures AdNetworkConfig2 for the "rewarded" section of the given JSON and adds nothing else.
 */
package p.haeg.mediation;

import org.jetbrains.annotations.Nullable;
import org.json.JSONObject;

public final class PrebidEventHandler extends AdNetworkConfig2 {

    public PrebidEventHandler(@Nullable JSONObject json) {
        super(json, "rewarded");
    }
}
