/*
 * Builds the interstitial network configuration from remote JSON. The constructor narrows rootJson
 * to the "interstitial" child when that child exists, then runs parseAll. parseAll runs the base
 * parsing and then reads the "tag" and "obj" sections. Gson turns each section into a details
 * object, and a missing section gets an empty default object.
 */
package p.haeg.mediation;

import androidx.annotation.Nullable;

import com.appharbr.sdk.configuration.model.adnetworks.RefGenericConfigAdNetworksDetails;
import com.appharbr.sdk.configuration.model.adnetworks.RefJsonConfigAdNetworksDetails;

import org.json.JSONObject;

public class AdMobInterstitialConfig extends BaseNetworkConfig2 {

    public RefGenericConfigAdNetworksDetails genericConfig;

    public AdMobInterstitialConfig(@Nullable JSONObject obj) {
        super(AdObjectType.ADMOB_INTERSTITIAL_CID, obj, "interstitial");
        // If the key is absent, rootJson keeps the value the base constructor set. Both parse
        // methods call rootJson.optJSONObject without a null check, so rootJson must be non-null
        // here.
        if (obj != null && obj.has("interstitial")) {
            rootJson = obj.optJSONObject("interstitial");
        }
        parseAll();
    }

    @Override
    public void parseAll() {
        super.parseAll();
        parseTagConfig();
        parseGenericConfig();
    }

    public RefGenericConfigAdNetworksDetails getGenericConfig() {
        return genericConfig;
    }

    public final void parseGenericConfig() {
        JSONObject objObject = rootJson.optJSONObject("obj");
        // A missing "obj" section yields a default-constructed details object, so genericConfig is
        // set after every parse.
        if (objObject == null) {
            genericConfig = new RefGenericConfigAdNetworksDetails();
            return;
        }
        genericConfig = gson.fromJson(objObject.toString(), RefGenericConfigAdNetworksDetails.class);
    }

    public final void parseTagConfig() {
        JSONObject tagObject = rootJson.optJSONObject("tag");
        if (tagObject == null) {
            jsonConfig = new RefJsonConfigAdNetworksDetails();
            return;
        }
        jsonConfig = gson.fromJson(tagObject.toString(), RefJsonConfigAdNetworksDetails.class);
    }
}
