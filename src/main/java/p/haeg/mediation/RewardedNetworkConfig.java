/*
 * Passes a possibly null JSON payload to JsonConfig together with the fixed string "rewarded".
 */
package p.haeg.mediation;

import org.jetbrains.annotations.Nullable;
import org.json.JSONObject;

public final class RewardedNetworkConfig extends JsonConfig {

    public RewardedNetworkConfig(@Nullable JSONObject payload) {
        super(payload, "rewarded");
    }

}
