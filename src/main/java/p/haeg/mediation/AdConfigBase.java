/*
 * Holds one ad network's configuration, taken from the given JSON under the given key, and turns
 * its tag and wv sections into typed detail objects with Gson. Parsing runs inside the
 * constructor, so an override of parseConfigs or parseGenericConfig in a subclass runs before that
 * subclass's own fields are initialised.
 */
package p.haeg.mediation;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.appharbr.sdk.configuration.model.adnetworks.RefGenericConfigAdNetworksDetails;
import com.appharbr.sdk.configuration.model.adnetworks.RefJsonConfigAdNetworksDetails;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import org.json.JSONObject;

public abstract class AdConfigBase implements JsonConfigSource {
    public final Gson gson = new GsonBuilder().create();
    public RefJsonConfigAdNetworksDetails jsonConfig;
    public RefGenericConfigAdNetworksDetails genericConfig;
    public JSONObject configJson = new JSONObject();

    public AdConfigBase(@Nullable JSONObject config, @NonNull String key) {
        // A null config or a missing key leaves configJson empty, so both parsers fall back to
        // default detail objects.
        if (config != null && config.has(key)) {
            configJson = config.optJSONObject(key);
        }
        parseConfigs();
    }

    @Nullable
    public RefJsonConfigAdNetworksDetails getJsonConfig() {
        return this.jsonConfig;
    }

    @NonNull
    public RefGenericConfigAdNetworksDetails getGenericConfig() {
        return this.genericConfig;
    }

    // Common parser for both json and generic configs
    public void parseConfigs() {
        parseJsonConfig();
        parseGenericConfig();
    }

    // Json config parser for "tag"
    public final void parseJsonConfig() {
        // A missing tag gives a default-built details object, so getJsonConfig is non-null after
        // construction.
        JSONObject tag = configJson.optJSONObject("tag");

        if (tag == null) {
            this.jsonConfig = new RefJsonConfigAdNetworksDetails();
            return;
        }

        this.jsonConfig = gson.fromJson(tag.toString(), RefJsonConfigAdNetworksDetails.class);
    }

    // Generic config parser for "wv"
    public void parseGenericConfig() {
        // Same fallback for wv, which keeps getGenericConfig non-null as its annotation states.
        JSONObject wv = configJson.optJSONObject("wv");

        if (wv == null) {
            this.genericConfig = new RefGenericConfigAdNetworksDetails();
            return;
        }

        this.genericConfig = gson.fromJson(wv.toString(), RefGenericConfigAdNetworksDetails.class);
    }
}
