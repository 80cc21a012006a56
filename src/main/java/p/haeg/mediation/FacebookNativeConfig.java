/*
 * Parses the "data" object under a config's "native" key into RefJsonConfigAdNetworksDetails with
 * Gson, using an empty details object when either key is missing.
 */
package p.haeg.mediation;

import androidx.annotation.NonNull;

import com.appharbr.sdk.configuration.model.adnetworks.RefJsonConfigAdNetworksDetails;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import org.json.JSONObject;

public class FacebookNativeConfig {

    public RefJsonConfigAdNetworksDetails config;
    public final Gson gson = new GsonBuilder().create();

    public FacebookNativeConfig(JSONObject config) {
        if (config != null && config.has("native")) {
            nativeJson = config.optJSONObject("native");
        }
        parseConfig();
    }

    /**
     * Field initializers run before the constructor body, so this empty default already exists
     * when the constructor checks for "native".
     */
    public JSONObject nativeJson = new JSONObject();

    @NonNull
    public RefJsonConfigAdNetworksDetails getNativeConfig() {
        return config;
    }

    public final void parseConfig() {
        final JSONObject config = nativeJson.optJSONObject("data");
        if (config == null) {
            this.config = new RefJsonConfigAdNetworksDetails();
            return;
        }
        this.config = gson.fromJson(config.toString(), RefJsonConfigAdNetworksDetails.class);
    }
}
