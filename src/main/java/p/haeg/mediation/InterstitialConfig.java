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
    public void loadConfigs() {
        super.loadConfigs();
        loadMaxAdViewConfig();
        loadWebViewConfig();
        loadFCloseConfig();
    }

    public final void loadFCloseConfig() {
        JSONObject fCloseJson = configJson.optJSONObject("f_close");
        if (fCloseJson == null) {
            fCloseConfig = new RefStringConfigAdNetworksDetails();
        } else {
            fCloseConfig = parser.fromJson(fCloseJson.toString(), RefStringConfigAdNetworksDetails.class);
        }
    }

    public final void loadMaxAdViewConfig() {
        JSONObject maxAdViewJson = configJson.optJSONObject("max_adview");
        if (maxAdViewJson == null) {
            maxAdViewConfig = new RefGenericConfigAdNetworksDetails();
        } else {
            maxAdViewConfig = parser.fromJson(maxAdViewJson.toString(), RefGenericConfigAdNetworksDetails.class);
        }
    }

    public final void loadWebViewConfig() {
        JSONObject webViewJson = configJson.optJSONObject("wv");
        if (webViewJson == null) {
            webViewConfig = new RefGenericConfigAdNetworksDetails();
        } else {
            webViewConfig = parser.fromJson(webViewJson.toString(), RefGenericConfigAdNetworksDetails.class);
        }
    }

}
