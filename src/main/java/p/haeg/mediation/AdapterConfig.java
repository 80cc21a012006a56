/*
 * Configuration for the "rewarded" format, built by AdNetworkConfig9 from the given JSON, which
 * may be null.
 */
package p.haeg.mediation;

import org.jetbrains.annotations.Nullable;
import org.json.JSONObject;

public final class AdapterConfig extends AdNetworkConfig9 {
    public AdapterConfig(@Nullable JSONObject json) {
        super(json, "rewarded");
    }
}
