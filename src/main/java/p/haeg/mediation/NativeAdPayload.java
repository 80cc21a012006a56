/*
 * Network config built from an optional JSON object with the fixed name "native".
 */
package p.haeg.mediation;

import org.jetbrains.annotations.Nullable;
import org.json.JSONObject;

public final class NativeAdPayload extends BaseNetworkConfig {

    public NativeAdPayload(@Nullable JSONObject configs) {
        super(configs, "native");
    }

}
