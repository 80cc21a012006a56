/*
 * Parses the "banner" section of a config into four Gson-mapped detail objects read from the keys
 * wv, cid, tag and urls. The constructor picks the section and then runs every parser. Each parser
 * falls back to a default-constructed object when its key yields no JSON object, so the NonNull
 * getters hold once construction ends.
 */
package p.haeg.mediation;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.appharbr.sdk.configuration.model.adnetworks.RefGenericConfigAdNetworksDetails;
import com.appharbr.sdk.configuration.model.adnetworks.RefStringConfigAdNetworksDetails;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import org.json.JSONObject;

public class AdConfigParser {

    /**
     * Starts as an empty object, so with a null config or no "banner" key every parser finds
     * nothing and fills in defaults.
     */
    public JSONObject bannerJson = new JSONObject();

    /**
     * A plain Gson instance with no custom adapters; every parser shares it.
     */
    public final Gson gson = new GsonBuilder()
            .create();

    public RefStringConfigAdNetworksDetails cidConfig;

    public RefStringConfigAdNetworksDetails tagConfig;

    public RefGenericConfigAdNetworksDetails webViewConfig;

    public RefGenericConfigAdNetworksDetails urlsConfig;

    public AdConfigParser(@Nullable JSONObject config) {
        if (config != null && config.has("banner")) {
            this.bannerJson = config.optJSONObject("banner");
        }

        parseAllConfigs();
    }

    @NonNull
    public RefStringConfigAdNetworksDetails getCidConfig() {
        return cidConfig;
    }

    @NonNull
    public RefStringConfigAdNetworksDetails getTagConfig() {
        return tagConfig;
    }

    @NonNull
    public RefGenericConfigAdNetworksDetails getUrlsConfig() {
        return urlsConfig;
    }

    @NonNull
    public RefGenericConfigAdNetworksDetails getWebViewConfig() {
        return webViewConfig;
    }

    public final void parseCidConfig() {
        // For example, with {"banner":{"cid":{}}} this key maps to a Gson-built object, while the
        // missing "tag" key later gets a default one.
        JSONObject obj = bannerJson.optJSONObject("cid");
        if (obj == null) {
            cidConfig = new RefStringConfigAdNetworksDetails();
        } else {
            cidConfig = gson.fromJson(obj.toString(), RefStringConfigAdNetworksDetails.class);
        }
    }

    /**
     * The parsers are independent, since each writes only its own field, so their order does not
     * affect the result.
     */
    public final void parseAllConfigs() {
        parseWebViewConfig();
        parseCidConfig();
        parseTagConfig();
        parseUrlsConfig();
    }

    public final void parseTagConfig() {
        JSONObject obj = bannerJson.optJSONObject("tag");
        if (obj == null) {
            tagConfig = new RefStringConfigAdNetworksDetails();
        } else {
            tagConfig = gson.fromJson(obj.toString(), RefStringConfigAdNetworksDetails.class);
        }
    }

    public final void parseUrlsConfig() {
        JSONObject obj = bannerJson.optJSONObject("urls");
        if (obj == null) {
            urlsConfig = new RefGenericConfigAdNetworksDetails();
        } else {
            urlsConfig = gson.fromJson(obj.toString(), RefGenericConfigAdNetworksDetails.class);
        }
    }

    public final void parseWebViewConfig() {
        // The web view settings live under the short key "wv".
        JSONObject obj = bannerJson.optJSONObject("wv");
        if (obj == null) {
            webViewConfig = new RefGenericConfigAdNetworksDetails();
        } else {
            webViewConfig = gson.fromJson(obj.toString(), RefGenericConfigAdNetworksDetails.class);
        }
    }

}
