/*
 * Holds the rewarded section of a network config and turns its "data" and "adview" sub-objects
 * into typed detail objects with Gson. The constructor runs parseConfigs once, so both getters
 * return non-null objects. An empty default takes the place of any missing section.
 */
package p.haeg.mediation;

import androidx.annotation.NonNull;

import com.appharbr.sdk.configuration.model.adnetworks.RefGenericConfigAdNetworksDetails;
import com.appharbr.sdk.configuration.model.adnetworks.RefJsonConfigAdNetworksDetails;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import org.json.JSONObject;

public class RewardedConfig6 extends PlayerConfigs {

    public final Gson gson = new GsonBuilder().create();
    public RefGenericConfigAdNetworksDetails genericDetails;

    public RefJsonConfigAdNetworksDetails jsonDetails;
    /**
     * Defaults to an empty object so parsing still runs when the config is null or has no
     * "rewarded" key.
     */
    public JSONObject rewardedJson = new JSONObject();

    public RewardedConfig6(JSONObject config) {
        super(config, "rewarded");
        if (config != null && config.has("rewarded")) {
            rewardedJson = config.optJSONObject("rewarded");
        }
        // Runs after rewardedJson is assigned, so parsing reads the rewarded section rather than
        // the empty default.
        parseConfigs();
    }

    public final void parseDataConfig() {
        JSONObject jsonDetailsObject = rewardedJson.optJSONObject("data");
        if (jsonDetailsObject == null) {
            jsonDetails = new RefJsonConfigAdNetworksDetails();
            return;
        }
        // Round-trips through the JSON string because Gson maps from text, not from org.json
        // objects.
        jsonDetails = gson.fromJson(jsonDetailsObject.toString(), RefJsonConfigAdNetworksDetails.class);
    }

    public final void parseAdViewConfig() {
        JSONObject genericDetailsObject = rewardedJson.optJSONObject("adview");
        if (genericDetailsObject == null) {
            genericDetails = new RefGenericConfigAdNetworksDetails();
            return;
        }
        genericDetails = gson.fromJson(genericDetailsObject.toString(), RefGenericConfigAdNetworksDetails.class);
    }

    public final void parseConfigs() {
        parseDataConfig();
        parseAdViewConfig();
    }

    @NonNull
    public RefGenericConfigAdNetworksDetails getGenericDetailsConfig() {
        return genericDetails;
    }

    @NonNull
    public RefJsonConfigAdNetworksDetails getJsonDetailsConfig() {
        return jsonDetails;
    }
}
