/*
 * Config holder built on the given JSON with the "rewarded" key.
 */
package p.haeg.mediation;

import org.jetbrains.annotations.Nullable;
import org.json.JSONObject;

public final class VungleAd extends AdNetworkConfigHolder {

    public VungleAd(@Nullable JSONObject json) {
        super(json, "rewarded");
    }

}
