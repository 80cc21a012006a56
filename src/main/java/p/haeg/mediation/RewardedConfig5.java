/*
 * Rewarded config that, besides the base parsing under the "rewarded" key, turns its "data" object
 * into ad network details.
 */
package p.haeg.mediation;

import androidx.annotation.Nullable;

import com.appharbr.sdk.configuration.model.adnetworks.RefJsonConfigAdNetworksDetails;

import org.json.JSONObject;

public class RewardedConfig5 extends BaseAdNetworkConfig {
    public RefJsonConfigAdNetworksDetails adNetworkDetails;

    public RewardedConfig5(@Nullable JSONObject config) {
        super(config, "rewarded");
    }

    public final void parseData() {
        JSONObject o = json.optJSONObject("data");
        if (o == null) {
            // A missing "data" object yields an empty details instance, so adNetworkDetails is
            // non-null after parsing.
            adNetworkDetails = new RefJsonConfigAdNetworksDetails();
        } else {
            adNetworkDetails = gson.fromJson(o.toString(), RefJsonConfigAdNetworksDetails.class);
        }
    }

    @Override
    public void parseAll() {
        super.parseAll();
        // Runs after the base parsing, so it reads json as the base class left it.
        parseData();
    }

}
