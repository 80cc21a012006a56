/*
 * Builds the two typed config sections for a single ad network from a JSON object keyed by
 * network. The constructor selects the sub-object under the given key, or keeps an empty JSON
 * object when the key is absent. It then calls parseConfigs, which fills genericConfig from the
 * "wv" section and stringConfig from the "data" section through Gson. When a section is missing, a
 * freshly constructed default instance is used instead, so the getters return an object after
 * construction.
 */
package p.haeg.mediation;

import androidx.annotation.NonNull;

import com.appharbr.sdk.configuration.model.adnetworks.RefGenericConfigAdNetworksDetails;
import com.appharbr.sdk.configuration.model.adnetworks.RefStringConfigAdNetworksDetails;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import org.json.JSONObject;

public class AdNetworkConfig3 {

    public final Gson gson;

    public RefStringConfigAdNetworksDetails stringConfig;
    public RefGenericConfigAdNetworksDetails genericConfig;

    public JSONObject rootJson;

    /**
     * We receive the relevant key (single ad network key)
     */
    public AdNetworkConfig3(JSONObject actorKeyJson, String key) {
        gson = new GsonBuilder().create();
        rootJson = new JSONObject();

        // Without the key, rootJson stays the empty object created above, so both sections fall
        // back to default instances.
        if (actorKeyJson != null && actorKeyJson.has(key)) {
            rootJson = actorKeyJson.optJSONObject(key);
        }

        // parseConfigs is not final and runs inside the constructor, so a subclass override
        // executes before that subclass's own field initialisers have run.
        parseConfigs();
    }

    public final void parseDataConfig() {
        JSONObject data = rootJson.optJSONObject("data");
        if (data != null) {
            // The section is turned back into a string so Gson can map its JSON keys onto the
            // fields of the details class.
            this.stringConfig = gson.fromJson(data.toString(), RefStringConfigAdNetworksDetails.class);
        } else {
            this.stringConfig = new RefStringConfigAdNetworksDetails();
        }
    }

    public void parseConfigs() {
        parseWvConfig();
        parseDataConfig();
    }

    public final void parseWvConfig() {
        JSONObject wv = rootJson.optJSONObject("wv");
        if (wv != null) {
            this.genericConfig = gson.fromJson(wv.toString(), RefGenericConfigAdNetworksDetails.class);
        } else {
            this.genericConfig = new RefGenericConfigAdNetworksDetails();
        }
    }

    @NonNull
    public RefStringConfigAdNetworksDetails getStringConfig() {
        return stringConfig;
    }

    @NonNull
    public RefGenericConfigAdNetworksDetails getGenericConfig() {
        return genericConfig;
    }
}
