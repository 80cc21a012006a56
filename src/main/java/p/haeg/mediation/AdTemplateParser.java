/*
 * Reads the "interstitial" section of a network config. The base class parses its shared parts,
 * then the "tag" object becomes jsonConfig and the "obj" object becomes genericConfig, each
 * through Gson. A missing section or key yields empty default details objects.
 */
package p.haeg.mediation;

import androidx.annotation.Nullable;

import com.appharbr.sdk.configuration.model.adnetworks.RefGenericConfigAdNetworksDetails;
import com.appharbr.sdk.configuration.model.adnetworks.RefJsonConfigAdNetworksDetails;

import org.json.JSONObject;

public class AdTemplateParser extends BaseNetworkConfig2 {

    public RefGenericConfigAdNetworksDetails genericConfig;

    public AdTemplateParser(@Nullable JSONObject configString) {
        // rootJson is replaced with the "interstitial" section only when that section is present,
        // and this happens before parseAll runs.
        super(AdObjectType.GAM_INTERSTITIAL_CID, null, null);
        if (configString != null && configString.has("interstitial")) {
            rootJson = configString.optJSONObject("interstitial");
        }
        parseAll();
    }

    @Override
    public void parseAll() {
        // The base parse runs first, then the tag and generic configs are read from the same
        // rootJson.
        super.parseAll();
        parseTagConfig();
        parseGenericConfig();
    }

    public RefGenericConfigAdNetworksDetails getGenericConfig() {
        return genericConfig;
    }

    public final void parseGenericConfig() {
        final JSONObject object = rootJson.optJSONObject("obj");
        if (object == null) {
            genericConfig = new RefGenericConfigAdNetworksDetails();
            return;
        }
        genericConfig = gson.fromJson(object.toString(), RefGenericConfigAdNetworksDetails.class);
    }
    public final void parseTagConfig() {
        final JSONObject object = rootJson.optJSONObject("tag");

        if (object == null) {
            jsonConfig = new RefJsonConfigAdNetworksDetails();
            return;
        }
        jsonConfig = gson.fromJson(object.toString(), RefJsonConfigAdNetworksDetails.class);
    }
}
