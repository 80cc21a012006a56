/*
 * Selects the "rewarded" sub-object of the config JSON through the parent's type key.
 */
package p.haeg.mediation;

import org.jetbrains.annotations.Nullable;
import org.json.JSONObject;

public final class RewardedAdConfig extends AdNetworkConfig7 {

    public RewardedAdConfig(@Nullable JSONObject data) {
        super(data, "rewarded");
    }
}
