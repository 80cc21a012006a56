/*
 * Parses the "banner" section of a root JSON config into four typed sections: event, data, web
 * view and view. Gson converts each section. The constructor parses all four, so the fields are
 * filled as soon as the object exists. A missing section gives a default-constructed details
 * object, so the getters return an object even for an empty config.
 */
package p.haeg.mediation;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.appharbr.sdk.configuration.model.adnetworks.RefGenericConfigAdNetworksDetails;
import com.appharbr.sdk.configuration.model.adnetworks.RefJsonConfigAdNetworksDetails;
import com.appharbr.sdk.configuration.model.adnetworks.RefStringConfigAdNetworksDetails;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import org.json.JSONObject;

public class BannerConfig2 {
    /**
     * Starts as an empty object, so a null root or a missing "banner" key still parses, and every
     * section falls back to its defaults.
     */
    public JSONObject bannerJson = new JSONObject();

    public RefGenericConfigAdNetworksDetails viewConfig;
    public RefStringConfigAdNetworksDetails eventConfig;
    public RefJsonConfigAdNetworksDetails dataConfig;
    public RefGenericConfigAdNetworksDetails webViewConfig;

    public final Gson gson = new GsonBuilder().create();

    public BannerConfig2(@Nullable JSONObject rootJson) {
        if (rootJson != null && rootJson.has("banner")) {
            bannerJson = rootJson.optJSONObject("banner");
        }
        // Runs after bannerJson is chosen, because every parser reads from it.
        parseAll();
    }

    @NonNull
    public RefGenericConfigAdNetworksDetails getViewConfig() {
        return viewConfig;
    }

    @NonNull
    public RefJsonConfigAdNetworksDetails getDataConfig() {
        return dataConfig;
    }

    @NonNull
    public RefGenericConfigAdNetworksDetails getWebViewConfig() {
        return webViewConfig;
    }



    /**
     * Reads the "view" key. Reparsing replaces the field with a new object rather than merging
     * into the old one.
     */
    public final void parseViewConfig() {
        JSONObject viewJson = bannerJson.optJSONObject("view");
        if (viewJson == null) {
            viewConfig = new RefGenericConfigAdNetworksDetails();
            return;
        }
        viewConfig = gson.fromJson(viewJson.toString(), RefGenericConfigAdNetworksDetails.class);
    }

    public final void parseDataConfig() {
        JSONObject dataJson = bannerJson.optJSONObject("data");
        if (dataJson == null) {
            dataConfig = new RefJsonConfigAdNetworksDetails();
            return;
        }
        dataConfig = gson.fromJson(dataJson.toString(), RefJsonConfigAdNetworksDetails.class);
    }

    public final void parseEventConfig() {
        JSONObject eventJson = bannerJson.optJSONObject("event");
        if (eventJson == null) {
            eventConfig = new RefStringConfigAdNetworksDetails();
            return;
        }
        eventConfig = gson.fromJson(eventJson.toString(), RefStringConfigAdNetworksDetails.class);
    }

    /**
     * The four sections are independent, so their order does not matter. Each one assigns its
     * field on every call.
     */
    public final void parseAll() {
        parseEventConfig();
        parseDataConfig();
        parseWebViewConfig();
        parseViewConfig();
    }

    public void parseWebViewConfig() {
        JSONObject wvJson = bannerJson.optJSONObject("wv");
        if (wvJson == null) {
            webViewConfig = new RefGenericConfigAdNetworksDetails();
            return;
        }
        webViewConfig = gson.fromJson(wvJson.toString(), RefGenericConfigAdNetworksDetails.class);
    }
}
