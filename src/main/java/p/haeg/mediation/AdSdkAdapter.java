/*
 * Holds rewarded ad config built with the "rewarded" key. The three int getters delegate to a
 * separate RicConfigReader over the same JSON and key, and parseConfigs also deserializes the "rm"
 * subsection into rewardedDetails.
 */
package p.haeg.mediation;

import com.appharbr.sdk.configuration.model.adnetworks.RefStringConfigAdNetworksDetails;

import org.jetbrains.annotations.Nullable;
import org.json.JSONObject;

public final class AdSdkAdapter extends BaseAdConfig2 implements AdConfig2 {

    @Nullable
    public RefStringConfigAdNetworksDetails rewardedDetails;
    public final RicConfigReader rewardedConfig;

    public AdSdkAdapter(@Nullable JSONObject json) {
        super(json, "rewarded");
        // The reader receives the whole json, not a subsection, plus the same key passed to the
        // base.
        rewardedConfig = new RicConfigReader(json, "rewarded");
    }

    @Override
    public void parseConfigs() {
        super.parseConfigs();
        parseRewardedDetails();
    }

    @Nullable
    public final RefStringConfigAdNetworksDetails getRewardedDetails() {
        return rewardedDetails;
    }

    public final void parseRewardedDetails() {
        JSONObject jsonObject = json.optJSONObject("rm");
        if (jsonObject == null) {
            rewardedDetails = new RefStringConfigAdNetworksDetails();
        } else {
            RefStringConfigAdNetworksDetails details = gson.fromJson(jsonObject.toString(), RefStringConfigAdNetworksDetails.class);
            // A null gson result is replaced by an empty object, so every path through this method
            // leaves rewardedDetails non-null.
            rewardedDetails = (details == null) ? new RefStringConfigAdNetworksDetails() : details;
        }
    }

    @Override
    public int getPreRiMd() {
        return rewardedConfig.getPreRiMd();
    }

    @Override
    public int getLMd() {
        return rewardedConfig.getLMd();
    }

    @Override
    public int getRiMd() {
        return rewardedConfig.getRiMd();
    }

}
