/*
 * Reads the banner section of the configuration JSON for GAM banner creative ids. rootJson is
 * narrowed to banner when that key is present, and jsonConfig is filled from its tag key.
 */
package p.haeg.mediation;

import androidx.annotation.Nullable;

import com.appharbr.sdk.configuration.model.adnetworks.RefJsonConfigAdNetworksDetails;

import org.json.JSONObject;

public class AdUnitParserHolder extends BaseNetworkConfig2 {

    public AdUnitParserHolder(@Nullable JSONObject rootJson) {
        super(AdObjectType.GAM_BANNER_CID, null, null);
        if (rootJson != null && rootJson.has("banner")) {
            this.rootJson = rootJson.optJSONObject("banner");
        }

        this.parseAll();
    }

    @Override
    public void parseAll() {
        super.parseAll();
        parseTagConfig();
    }

    public final void parseTagConfig() {
        // A missing tag key gives an empty default config rather than null.
        JSONObject tag = rootJson.optJSONObject("tag");
        if (tag == null) {
            jsonConfig = new RefJsonConfigAdNetworksDetails();
        } else {
            jsonConfig = gson.fromJson(tag.toString(), RefJsonConfigAdNetworksDetails.class);
        }
    }
}
