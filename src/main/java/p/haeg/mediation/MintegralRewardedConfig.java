/*
 * Reads a rewarded ad configuration from JSON. After the base config loads, onConfigLoaded parses
 * the "max_adview" and "wv" sub-objects with gson into two RefGenericConfigAdNetworksDetails, and
 * the getters return them.
 */
package p.haeg.mediation;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.appharbr.sdk.configuration.model.adnetworks.RefGenericConfigAdNetworksDetails;

import org.json.JSONObject;

public class MintegralRewardedConfig extends BaseConfig {

    public RefGenericConfigAdNetworksDetails defaultDetails;
    public RefGenericConfigAdNetworksDetails webViewDetails;

    public MintegralRewardedConfig(@Nullable JSONObject rawConfig) {
        super("rewarded", rawConfig);
    }

    @Override
    public void onConfigLoaded() {
        super.onConfigLoaded();
        parseMaxAdView();
        parseWebView();
    }

    @NonNull
    public RefGenericConfigAdNetworksDetails getDefaultDetails() {
        return defaultDetails;
    }

    public RefGenericConfigAdNetworksDetails getWebViewDetails() {
        return webViewDetails;
    }

    public final void parseMaxAdView() {
        // optJSONObject gives null for a missing or non-object entry. In that case an empty
        // details object is stored, so after onConfigLoaded both details are never null.
        JSONObject jsonObject = rawConfig.optJSONObject("max_adview");
        if (jsonObject == null) {
            defaultDetails = new RefGenericConfigAdNetworksDetails();
            return;
        }
        // The object is turned back into a JSON string because gson reads text, not org.json
        // objects.
        defaultDetails = gson.fromJson(jsonObject.toString(), RefGenericConfigAdNetworksDetails.class);
    }

    public final void parseWebView() {
        JSONObject jsonObject = rawConfig.optJSONObject("wv");
        if (jsonObject == null) {
            webViewDetails = new RefGenericConfigAdNetworksDetails();
            return;
        }
        webViewDetails = gson.fromJson(jsonObject.toString(), RefGenericConfigAdNetworksDetails.class);
    }

}
