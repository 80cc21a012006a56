/*
 * Extends the shared config for the "interstitial" section with three more parsed pieces: the
 * "max_adview", "wv" and "f_close" objects under the raw config. They are built in onConfigLoaded
 * after the base class's own handling, each falling back to an empty default object when its key
 * is missing. Until that hook has run, the three getters return null.
 */
package p.haeg.mediation;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.appharbr.sdk.configuration.model.adnetworks.RefGenericConfigAdNetworksDetails;
import com.appharbr.sdk.configuration.model.adnetworks.RefStringConfigAdNetworksDetails;

import org.json.JSONObject;

public class InterstitialConfig extends BaseConfig {

    public RefGenericConfigAdNetworksDetails webViewConfig;
    public RefGenericConfigAdNetworksDetails maxAdViewConfig;
    public RefStringConfigAdNetworksDetails fCloseConfig;

    public InterstitialConfig(@Nullable JSONObject config) {
        super("interstitial", config);
    }

    public RefStringConfigAdNetworksDetails getFCloseConfig() {
        return fCloseConfig;
    }

    public RefGenericConfigAdNetworksDetails getWebViewConfig() {
        return webViewConfig;
    }

    @NonNull
    public RefGenericConfigAdNetworksDetails getMaxAdViewConfig() {
        return maxAdViewConfig;
    }

    @Override
    public void onConfigLoaded() {
        // Base handling runs first; the three loaders below all read rawConfig.
        super.onConfigLoaded();
        loadMaxAdViewConfig();
        loadWebViewConfig();
        loadFCloseConfig();
    }

    public final void loadFCloseConfig() {
        // For example, a raw config without "f_close" yields an empty details object rather than
        // null.
        JSONObject fCloseJson = rawConfig.optJSONObject("f_close");
        if (fCloseJson == null) {
            fCloseConfig = new RefStringConfigAdNetworksDetails();
        } else {
            // Gson parses the section's text, since it does not take org.json objects directly.
            fCloseConfig = gson.fromJson(fCloseJson.toString(), RefStringConfigAdNetworksDetails.class);
        }
    }

    public final void loadMaxAdViewConfig() {
        JSONObject maxAdViewJson = rawConfig.optJSONObject("max_adview");
        if (maxAdViewJson == null) {
            maxAdViewConfig = new RefGenericConfigAdNetworksDetails();
        } else {
            maxAdViewConfig = gson.fromJson(maxAdViewJson.toString(), RefGenericConfigAdNetworksDetails.class);
        }
    }

    public final void loadWebViewConfig() {
        JSONObject webViewJson = rawConfig.optJSONObject("wv");
        if (webViewJson == null) {
            webViewConfig = new RefGenericConfigAdNetworksDetails();
        } else {
            webViewConfig = gson.fromJson(webViewJson.toString(), RefGenericConfigAdNetworksDetails.class);
        }
    }

}
