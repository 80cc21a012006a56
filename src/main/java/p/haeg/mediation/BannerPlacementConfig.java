/*
 * Holds the banner section of the ad network configuration by passing the root JSON and the key
 * banner to the base.
 */
package p.haeg.mediation;

import androidx.annotation.Nullable;

import org.json.JSONObject;

public class BannerPlacementConfig extends BaseAdNetworkConfig {

    public BannerPlacementConfig(@Nullable JSONObject configRoot) {
        super(configRoot, "banner");
    }
}
