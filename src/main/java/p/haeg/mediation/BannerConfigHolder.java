/*
 * Banner form of AdNetworkConfigHolder: passes the raw JSON and the key "banner" to the base.
 */
package p.haeg.mediation;

import org.jetbrains.annotations.Nullable;
import org.json.JSONObject;

public final class BannerConfigHolder extends AdNetworkConfigHolder {

    public BannerConfigHolder(@Nullable JSONObject rawConfig) {
        super(rawConfig, "banner");
    }

}
