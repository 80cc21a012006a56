/*
 * Loads the JSON object stored under key from the given config and turns its "raw" section into a
 * RefStringConfigAdNetworksDetails through Gson. A missing key or a missing raw section gives an
 * empty details object.
 */
package p.haeg.mediation;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.appharbr.sdk.configuration.model.adnetworks.RefStringConfigAdNetworksDetails;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import org.json.JSONObject;

/**
 * Base configuration class.
 * Parses the "raw" section of the config into
 * a RefStringConfigAdNetworksDetails instance.
 */
public abstract class BaseConfig extends PlayerConfigs {

    public final Gson gson = new GsonBuilder().create();
    public JSONObject rawConfig = new JSONObject();
    public RefStringConfigAdNetworksDetails configDetails;

    public BaseConfig(@NonNull String key, @Nullable JSONObject config) {
        super(config, key);
        // When the key is absent, rawConfig stays an empty object, so parseRawConfig still has
        // something to read.
        if (config != null && config.has(key)) {
            rawConfig = config.optJSONObject(key);
        }
        // This overridable call runs inside the constructor, before any subclass field
        // initializers have run.
        onConfigLoaded();
    }

    @NonNull
    public RefStringConfigAdNetworksDetails getConfigDetails() {
        return configDetails;
    }

    public void onConfigLoaded() {
        parseRawConfig();
    }

    public final void parseRawConfig() {
        JSONObject rawJson = rawConfig.optJSONObject("raw");
        if (rawJson == null) {
            configDetails = new RefStringConfigAdNetworksDetails();
        } else {
            configDetails = gson.fromJson(rawJson.toString(),
                    RefStringConfigAdNetworksDetails.class);
        }
    }
}
