/*
 * Banner settings that BaseConfig loads from an optional JSON object under the label "banner".
 * Once the base load finishes, the "wv" section is parsed with gson into a
 * RefGenericConfigAdNetworksDetails, or left as an empty default when it is absent.
 */
package p.haeg.mediation;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.appharbr.sdk.configuration.model.adnetworks.RefGenericConfigAdNetworksDetails;

import org.json.JSONObject;

public class BannerAdWrapper extends BaseConfig {

    public RefGenericConfigAdNetworksDetails webViewConfig;

    public BannerAdWrapper(@Nullable JSONObject config) {
        super("banner", config);
    }

    @Override
    public void onConfigLoaded() {
        super.onConfigLoaded();
        // Called only after super.onConfigLoaded() returns, so the base load always comes first.
        parseWebViewConfig();
    }

    @NonNull
    public RefGenericConfigAdNetworksDetails getWebViewConfig() {
        return webViewConfig;
    }

    public void parseWebViewConfig() {
        JSONObject json = rawConfig.optJSONObject("wv");
        // optJSONObject yields null when "wv" is missing or is not an object, and a
        // default-constructed config is used instead.
        if (json == null) {
            webViewConfig = new RefGenericConfigAdNetworksDetails();
        } else {
            webViewConfig = gson.fromJson(json.toString(), RefGenericConfigAdNetworksDetails.class);
        }
    }

}
