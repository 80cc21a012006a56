/*
 * Adds five more config sections to the base network config for one ad type: dynamic poller
 * ("dpc"), web view ("wv"), web-view player ("wv_p"), data ("data") and access ("ac"). The
 * constructor narrows the inherited json to the propName sub-object when present, then parses
 * everything. Each missing key gives a default-constructed object, so these fields are set after
 * construction. Gson turns the JSON text of each section into its typed model.
 */
package p.haeg.mediation;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.appharbr.sdk.configuration.model.adnetworks.RefDynamicPollerConfigAdNetworksDetails;
import com.appharbr.sdk.configuration.model.adnetworks.RefGenericConfigAdNetworksDetails;

import org.json.JSONObject;

public abstract class BaseAdConfig2 extends BaseNetworkConfig {

    public RefGenericConfigAdNetworksDetails webViewConfig;
    public RefGenericConfigAdNetworksDetails dataConfig;
    public RefDynamicPollerConfigAdNetworksDetails pollerConfig;
    public RefGenericConfigAdNetworksDetails webViewPlayerConfig;
    public RefGenericConfigAdNetworksDetails accessConfig;

    public BaseAdConfig2(@Nullable JSONObject rootJson, String propName) {
        super(rootJson, propName);
        if (rootJson != null && rootJson.has(propName)) {
            // Replaces the inherited json with the propName sub-object, so the parsers below read
            // keys relative to that section.
            json = rootJson.optJSONObject(propName);
        }
        parseConfigs();
    }

    /**
     * Base sections are parsed first, then this class's five. Each parser reads the same json and
     * writes only its own field.
     */
    @Override
    public void parseConfigs() {
        super.parseConfigs();
        parsePollerConfig();
        parseWebViewConfig();
        parseWebViewPlayerConfig();
        parseDataConfig();
        parseAccessConfig();
    }

    @NonNull
    public RefGenericConfigAdNetworksDetails getWebViewConfig() {
        return webViewConfig;
    }

    /**
     * Private, so subclasses cannot change how the "wv" key is parsed here.
     */
    private void parseWebViewConfig() {
        JSONObject wvJson = json.optJSONObject("wv");
        if (wvJson == null) {
            webViewConfig = new RefGenericConfigAdNetworksDetails();
            return;
        }
        webViewConfig = gson.fromJson(wvJson.toString(), RefGenericConfigAdNetworksDetails.class);
    }

    public final void parseAccessConfig() {
        JSONObject dataJson = json.optJSONObject("ac");
        if (dataJson == null) {
            accessConfig = new RefGenericConfigAdNetworksDetails();
            return;
        }
        accessConfig = gson.fromJson(dataJson.toString(), RefGenericConfigAdNetworksDetails.class);
    }

    public final void parseDataConfig() {
        JSONObject dataJson = json.optJSONObject("data");
        if (dataJson == null) {
            dataConfig = new RefGenericConfigAdNetworksDetails();
            return;
        }
        dataConfig = gson.fromJson(dataJson.toString(), RefGenericConfigAdNetworksDetails.class);
    }

    /**
     * "dpc" uses its own poller model type, while the other four sections share the generic
     * details type.
     */
    public final void parsePollerConfig() {
        JSONObject pollerJson = json.optJSONObject("dpc");
        if (pollerJson == null) {
            pollerConfig = new RefDynamicPollerConfigAdNetworksDetails();
            return;
        }
        pollerConfig = gson.fromJson(pollerJson.toString(), RefDynamicPollerConfigAdNetworksDetails.class);

    }

    public final void parseWebViewPlayerConfig() {
        JSONObject pollerJson = json.optJSONObject("wv_p");
        if (pollerJson == null) {
            webViewPlayerConfig = new RefGenericConfigAdNetworksDetails();
            return;
        }
        webViewPlayerConfig = gson.fromJson(pollerJson.toString(), RefGenericConfigAdNetworksDetails.class);
    }
}
