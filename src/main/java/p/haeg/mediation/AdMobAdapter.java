/*
 * Builds an AdMob banner network config from the "banner" entry of a JSON object, then uses gson
 * to deserialize its "tag", "obj" and "data" subsections into detail objects. A missing subsection
 * yields a fresh empty details object rather than leaving the field null.
 */
package p.haeg.mediation;

import androidx.annotation.Nullable;

import com.appharbr.sdk.configuration.model.adnetworks.RefGenericConfigAdNetworksDetails;
import com.appharbr.sdk.configuration.model.adnetworks.RefJsonConfigAdNetworksDetails;

import org.json.JSONObject;

public class AdMobAdapter extends BaseNetworkConfig2 {

    public RefGenericConfigAdNetworksDetails genericDetails;

    public RefJsonConfigAdNetworksDetails jsonDetails;

    public AdMobAdapter(@Nullable JSONObject json) {
        super(AdObjectType.ADMOB_BANNER_CID, null, null);
        // Only a "banner" entry replaces rootJson; otherwise it keeps whatever the base
        // constructor set. parseAll runs last so that the parse methods read this section.
        if (json != null && json.has("banner")) {
            rootJson = json.optJSONObject("banner");
        }
        parseAll();
    }

    @Override
    public void parseAll() {
        // Base parsing runs first, then the three subsection parsers.
        super.parseAll();
        parseTagDetails();
        parseGenericDetails();
        parseJsonDetails();
    }

    public RefJsonConfigAdNetworksDetails getJsonDetails() {
        return this.jsonDetails;
    }

    @Nullable
    public RefGenericConfigAdNetworksDetails getGenericDetails() {
        return genericDetails;
    }

    public final void parseJsonDetails() {
        JSONObject json = rootJson.optJSONObject("data");
        if (json == null) {
            jsonDetails = new RefJsonConfigAdNetworksDetails();
        } else {
            jsonDetails = gson.fromJson(json.toString(), RefJsonConfigAdNetworksDetails.class);
        }
    }

    public final void parseGenericDetails() {
        JSONObject json = rootJson.optJSONObject("obj");
        if (json == null) {
            genericDetails = new RefGenericConfigAdNetworksDetails();
        } else {
            genericDetails = gson.fromJson(json.toString(), RefGenericConfigAdNetworksDetails.class);
        }
    }

    /**
     * Fills the inherited jsonConfig, not jsonDetails; both hold the same details type but come
     * from different subsections: "tag" here and "data" in parseJsonDetails.
     */
    public final void parseTagDetails() {
        JSONObject json = rootJson.optJSONObject("tag");
        if (json == null) {
            jsonConfig = new RefJsonConfigAdNetworksDetails();
        } else {
            jsonConfig = gson.fromJson(json.toString(), RefJsonConfigAdNetworksDetails.class);
        }
    }

}
