/*
 * Reads the "rewarded" section of a root config through MediationConfig; a null root is accepted.
 */
package p.haeg.mediation;

import androidx.annotation.Nullable;

import org.json.JSONObject;

public class RewardedConfig7 extends MediationConfig {
    public RewardedConfig7(@Nullable JSONObject rootConfig) {
        super(rootConfig, "rewarded");
    }
}
