/*
 * Rewarded network configuration of ironSource. On top of what BaseNetworkConfig2 parses it reads
 * the "raw" entry (key pattern and depth of the rewarded ad's data) and the "rm" entry (depth of
 * the rewarded ad's WebView). The constructor narrows rootJson to the "rewarded" section before
 * parseAll; the three duration getters forward to a RicConfigReader over the same section.
 */
package p.haeg.mediation;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.appharbr.sdk.configuration.model.adnetworks.RefStringConfigAdNetworksDetails;

import org.json.JSONObject;

public final class IronSourceConfig2 extends BaseNetworkConfig2 implements AdConfig2 {

    public final RicConfigReader baseConfig;
    public RefStringConfigAdNetworksDetails config;
    public RefStringConfigAdNetworksDetails rewardedDetails;

    public IronSourceConfig2(@Nullable JSONObject remoteConfig) {
        super(AdObjectType.IRONSOURCE_REWARDED_CID, null, null);
        baseConfig = new RicConfigReader(remoteConfig, "rewarded");

        if (remoteConfig != null && remoteConfig.has("rewarded")) {
            rootJson = remoteConfig.optJSONObject("rewarded");
        }

        parseAll();
    }

    @Override
    public void parseAll() {
        super.parseAll();
        config = parseDetails("raw");
        rewardedDetails = parseDetails("rm");
    }

    // A missing entry gives an empty default, so both getters return a non-null object.
    private RefStringConfigAdNetworksDetails parseDetails(String key) {
        JSONObject json = rootJson.optJSONObject(key);
        return json == null ? new RefStringConfigAdNetworksDetails()
                : gson.fromJson(json.toString(), RefStringConfigAdNetworksDetails.class);
    }

    @NonNull
    public RefStringConfigAdNetworksDetails getConfig() {
        return config;
    }

    @NonNull
    public RefStringConfigAdNetworksDetails getRewardedDetails() {
        return rewardedDetails;
    }

    @Override
    public int getPreRiMd() {
        return baseConfig.getPreRiMd();
    }

    @Override
    public int getLMd() {
        return baseConfig.getLMd();
    }

    @Override
    public int getRiMd() {
        return baseConfig.getRiMd();
    }
}
