/*
 * Binds BaseAdConfig to the "rewarded" key; the configuration itself may be null.
 */
package p.haeg.mediation;

import androidx.annotation.Nullable;

import org.json.JSONObject;

public class RewardedConfig4 extends BaseAdConfig {

    public RewardedConfig4(@Nullable JSONObject configuration) {
        super(configuration, "rewarded");
    }

}
