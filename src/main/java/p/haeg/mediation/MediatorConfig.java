/*
 * Interstitial form of MediatorBaseConfig: passes the raw JSON and the key "interstitial" to the
 * base.
 */
package p.haeg.mediation;

import org.jetbrains.annotations.Nullable;
import org.json.JSONObject;

public final class MediatorConfig extends MediatorBaseConfig {

    public MediatorConfig(@Nullable JSONObject rawConfig) {
        super(rawConfig, "interstitial");
    }

}
