/*
 * Interstitial network configuration that adds a "raw" string-config entry on top of what
 * BaseNetworkConfig2 parses. The constructor narrows rootJson to the "interstitial" section and
 * then calls parseAll, which runs the base parsing before parseRaw.
 */
package p.haeg.mediation;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.appharbr.sdk.configuration.model.adnetworks.RefStringConfigAdNetworksDetails;

import org.json.JSONObject;

public class IronSourceConfig extends BaseNetworkConfig2 {
    public RefStringConfigAdNetworksDetails raw;

    public IronSourceConfig(@Nullable JSONObject remoteConfig) {
        super(AdObjectType.IRONSOURCE_INTERSTITIAL_CID, null, null);

        if (remoteConfig != null && remoteConfig.has("interstitial")) {
            rootJson = remoteConfig.optJSONObject("interstitial");
        }

        parseAll();
    }

    @Override
    public void parseAll() {
        super.parseAll();

        parseRaw();
    }

    public final void parseRaw() {
        // A missing or non-object "raw" entry gives an empty default instance, so getRaw returns a
        // non-null object after parsing.
        JSONObject rawJson = rootJson.optJSONObject("raw");
        if (rawJson == null) {
            raw = new RefStringConfigAdNetworksDetails();
        } else {
            raw = gson.fromJson(rawJson.toString(), RefStringConfigAdNetworksDetails.class);
        }
    }

    @NonNull
    public RefStringConfigAdNetworksDetails getRaw() {
        return raw;
    }
}
