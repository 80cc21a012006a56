/*
 * Builds an IronSource banner network config from the "banner" entry of a JSON object. After base
 * parsing, it deserializes the "raw" subsection with gson into bannerDetails; an absent "raw"
 * gives an empty details object.
 */
package p.haeg.mediation;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.appharbr.sdk.configuration.model.adnetworks.RefStringConfigAdNetworksDetails;

import org.json.JSONObject;

public class BannerAdapterConfig extends BaseNetworkConfig2 {

    public RefStringConfigAdNetworksDetails bannerDetails;

    public BannerAdapterConfig(@Nullable JSONObject json) {
        super(AdObjectType.IRONSOURCE_BANNER_OBJECT, null, null);
        // Without a "banner" entry, rootJson keeps its value from the base constructor when
        // parseAll runs.
        if (json != null && json.has("banner")) {
            rootJson = json.optJSONObject("banner");
        }
        parseAll();
    }

    @Override
    public void parseAll() {
        super.parseAll();
        parseRawDetails();
    }

    @NonNull
    public RefStringConfigAdNetworksDetails getBannerDetails() {
        return this.bannerDetails;
    }

    public final void parseRawDetails() {
        JSONObject json = rootJson.optJSONObject("raw");
        if (json == null) {
            bannerDetails = new RefStringConfigAdNetworksDetails();
        } else {
            bannerDetails = gson.fromJson(json.toString(), RefStringConfigAdNetworksDetails.class);
        }

    }
}
