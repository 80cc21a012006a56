/*
 * Rewarded-format Chartboost configuration; the base class reads it from the "rewarded" section of
 * the SDK data.
 */
package p.haeg.mediation;

import org.jetbrains.annotations.Nullable;
import org.json.JSONObject;

public final class ChartboostRewardedConfig extends AdNetworkConfig4 {
    public ChartboostRewardedConfig(@Nullable JSONObject sdkData) {
        super(sdkData, "rewarded");
    }
}
