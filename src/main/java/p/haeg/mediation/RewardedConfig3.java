/*
 * Holds the rewarded-format settings for an ad network, parsed from the "rewarded" object of a
 * format JSON. The constructor picks that object and runs parseAllConfigs, which reads six
 * optional sections (wv, ba, raw, cid, lat, res) with Gson into generic or string config details.
 * Each parser fills its field with a default-constructed details object when its section is
 * missing. The parse methods can be called again after rewardedJson is replaced to refresh the
 * fields.
 */
package p.haeg.mediation;

import androidx.annotation.Nullable;

import com.appharbr.sdk.configuration.model.adnetworks.RefGenericConfigAdNetworksDetails;
import com.appharbr.sdk.configuration.model.adnetworks.RefStringConfigAdNetworksDetails;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import org.json.JSONObject;

public class RewardedConfig3 {

    /**
     * Starts as an empty object so the parsers still run when no format JSON is given.
     */
    public JSONObject rewardedJson = new JSONObject();

    public RefGenericConfigAdNetworksDetails webViewConfig;
    public RefGenericConfigAdNetworksDetails bidConfig;
    public RefStringConfigAdNetworksDetails rawConfig;
    public RefStringConfigAdNetworksDetails cidConfig;
    public RefStringConfigAdNetworksDetails latencyConfig;
    public RefGenericConfigAdNetworksDetails resultConfig;

    /**
     * One Gson instance is shared by every parser.
     */
    public final Gson gson = new GsonBuilder().create();

    public RewardedConfig3(@Nullable JSONObject adFormatJson) {
        // Without a "rewarded" key the empty default is kept.
        if (adFormatJson != null && adFormatJson.has("rewarded"))
            this.rewardedJson = adFormatJson.optJSONObject("rewarded");
        parseAllConfigs();
    }

    // if the json section is missing it will construct the object with empty fields
    public final void parseWebViewConfig() {
        // Each section is turned back into a string and handed to Gson, which maps it onto the
        // details class; wv, ba and res use the generic type.
        JSONObject wvJson = rewardedJson.optJSONObject("wv");
        if (wvJson == null) {
            this.webViewConfig = new RefGenericConfigAdNetworksDetails();
        } else
            this.webViewConfig = gson.fromJson(wvJson.toString(), RefGenericConfigAdNetworksDetails.class);
    }


    public void parseBidConfig() {
        JSONObject baJson = rewardedJson.optJSONObject("ba");
        if (baJson == null) {
            this.bidConfig = new RefGenericConfigAdNetworksDetails();
        } else
            this.bidConfig = gson.fromJson(baJson.toString(), RefGenericConfigAdNetworksDetails.class);
    }

    /**
     * raw, cid and lat use the string-valued details type.
     */
    public final void parseRawConfig() {
        JSONObject rawJson = rewardedJson.optJSONObject("raw");
        if (rawJson == null) {
            this.rawConfig = new RefStringConfigAdNetworksDetails();
        } else
            this.rawConfig = gson.fromJson(rawJson.toString(), RefStringConfigAdNetworksDetails.class);
    }

    public final void parseCidConfig() {
        JSONObject cidJson = rewardedJson.optJSONObject("cid");
        if (cidJson == null) {
            this.cidConfig = new RefStringConfigAdNetworksDetails();
        } else
            this.cidConfig = gson.fromJson(cidJson.toString(), RefStringConfigAdNetworksDetails.class);
    }

    public final void parseLatencyConfig() {
        JSONObject latJson = rewardedJson.optJSONObject("lat");
        if (latJson == null) {
            this.latencyConfig = new RefStringConfigAdNetworksDetails();
        } else
            this.latencyConfig = gson.fromJson(latJson.toString(), RefStringConfigAdNetworksDetails.class);
    }

    public final void parseResultConfig() {
        JSONObject resJson = rewardedJson.optJSONObject("res");
        if (resJson == null) {
            this.resultConfig = new RefGenericConfigAdNetworksDetails();
        } else
            this.resultConfig = gson.fromJson(resJson.toString(), RefGenericConfigAdNetworksDetails.class);
    }


    /**
     * Order does not matter: each parser reads only rewardedJson and sets only its own field.
     */
    public final void parseAllConfigs() {
        parseWebViewConfig();
        parseBidConfig();
        parseRawConfig();
        parseCidConfig();
        parseLatencyConfig();
        parseResultConfig();
    }
}
