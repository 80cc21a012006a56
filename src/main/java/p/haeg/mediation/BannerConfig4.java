/*
 * Reads the "banner" section of a network config through MediationConfig.
 */
package p.haeg.mediation;

import androidx.annotation.Nullable;

import org.json.JSONObject;

public class BannerConfig4 extends MediationConfig {

    public BannerConfig4(@Nullable JSONObject config) {
        super(config, "banner");
    }

}
