/*
 * Holds the banner section of the network configuration by passing the root JSON and the key
 * banner to the base.
 */
package p.haeg.mediation;

import org.jetbrains.annotations.Nullable;
import org.json.JSONObject;

public final class BannerController extends AdNetworkConfigHolder {

    public BannerController(@Nullable JSONObject configRoot) {
        super(configRoot, "banner");
    }
}
