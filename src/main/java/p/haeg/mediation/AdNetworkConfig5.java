/*
 * Reads one ad network's section out of a JSON configuration and uses Gson to turn six of its
 * sub-objects into typed detail objects. The constructor picks the section stored under
 * adNetworkKey, or an empty object when the configuration is null or lacks that key, and then
 * calls parseAll to fill every detail field. Each parse method falls back to a new, empty details
 * object when its sub-object is missing. So once construction succeeds, none of the six fields is
 * null.
 */
package p.haeg.mediation;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.appharbr.sdk.configuration.model.adnetworks.RefGenericConfigAdNetworksDetails;
import com.appharbr.sdk.configuration.model.adnetworks.RefStringConfigAdNetworksDetails;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import org.json.JSONObject;

public abstract class AdNetworkConfig5 extends PlayerConfigs {

    public final Gson gson;
    public JSONObject root;

    public RefGenericConfigAdNetworksDetails webViewConfig;
    public RefGenericConfigAdNetworksDetails adObjectConfig;
    public RefStringConfigAdNetworksDetails dataConfig;
    public RefStringConfigAdNetworksDetails landingPageConfig;
    public RefGenericConfigAdNetworksDetails urlsConfig;
    public RefGenericConfigAdNetworksDetails aConfig;

    public AdNetworkConfig5(@Nullable JSONObject configuration, String adNetworkKey) {
        super(configuration, adNetworkKey);
        gson = new GsonBuilder().create();
        // Starts from an empty object so that, when no section is found, the parse methods below
        // still run and produce default details.
        this.root = new JSONObject();

        if (configuration != null) {
            if (configuration.has(adNetworkKey)) {
                this.root = configuration.optJSONObject(adNetworkKey);
            }
        }
        // Runs inside the constructor, before any subclass constructor body has run. The parse
        // methods are final and read only root and gson.
        parseAll();
    }

    public RefGenericConfigAdNetworksDetails getAdObjectConfig() {
        return adObjectConfig;
    }

    public @NonNull
    RefStringConfigAdNetworksDetails getDataConfig() {
        return dataConfig;
    }

    public RefStringConfigAdNetworksDetails getLandingPageConfig() {
        return landingPageConfig;
    }

    public @NonNull
    RefGenericConfigAdNetworksDetails getWebViewConfig() {
        return webViewConfig;
    }

    public final void parseAConfig() {
        // optJSONObject returns null both when the key is absent and when its value is not a JSON
        // object, and either case yields empty default details. Otherwise the sub-object is turned
        // back into text and mapped by Gson. The other parse methods follow the same pattern with
        // their own keys.
        JSONObject wvJson = root.optJSONObject("a_cfg");
        if (wvJson == null) {
            this.aConfig = new RefGenericConfigAdNetworksDetails();
        } else {
            this.aConfig = gson.fromJson(wvJson.toString(), RefGenericConfigAdNetworksDetails.class);
        }
    }

    public final void parseAdObject() {
        JSONObject wvJson = root.optJSONObject("ad_obj");
        if (wvJson == null) {
            this.adObjectConfig = new RefGenericConfigAdNetworksDetails();
        } else {
            this.adObjectConfig = gson.fromJson(wvJson.toString(), RefGenericConfigAdNetworksDetails.class);
        }
    }

    public final void parseData() {
        JSONObject wvJson = root.optJSONObject("data");
        if (wvJson == null) {
            this.dataConfig = new RefStringConfigAdNetworksDetails();
        } else {
            this.dataConfig = gson.fromJson(wvJson.toString(), RefStringConfigAdNetworksDetails.class);
        }
    }

    public final void parseLandingPage() {
        JSONObject wvJson = root.optJSONObject("l_page");
        if (wvJson == null) {
            this.landingPageConfig = new RefStringConfigAdNetworksDetails();
        } else {
            this.landingPageConfig = gson.fromJson(wvJson.toString(), RefStringConfigAdNetworksDetails.class);
        }
    }

    /**
     * Each step reads a separate key of root and writes a separate field, so the order does not
     * matter. Calling this again re-reads the current root.
     */
    public final void parseAll() {
        parseWebView();
        parseAdObject();
        parseData();
        parseLandingPage();
        parseUrls();
        parseAConfig();
    }

    public final void parseUrls() {
        JSONObject wvJson = root.optJSONObject("urls");
        if (wvJson == null) {
            this.urlsConfig = new RefGenericConfigAdNetworksDetails();
        } else {
            this.urlsConfig = gson.fromJson(wvJson.toString(), RefGenericConfigAdNetworksDetails.class);
        }
    }

    public final void parseWebView() {
        JSONObject wvJson = root.optJSONObject("wv");
        if (wvJson == null) {
            this.webViewConfig = new RefGenericConfigAdNetworksDetails();
        } else {
            this.webViewConfig = gson.fromJson(wvJson.toString(), RefGenericConfigAdNetworksDetails.class);
        }
    }
}
