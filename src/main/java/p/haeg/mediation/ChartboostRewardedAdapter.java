/*
 * Passes the remote config and the "rewarded" key to AdNetworkConfig5, which does all the work.
 */
package p.haeg.mediation;

import androidx.annotation.Nullable;

import org.json.JSONObject;

public class ChartboostRewardedAdapter extends AdNetworkConfig5 {

    public ChartboostRewardedAdapter(@Nullable JSONObject remoteConfig) {
        super(remoteConfig, "rewarded");
    }

}
