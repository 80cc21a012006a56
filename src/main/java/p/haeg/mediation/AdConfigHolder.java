/*
 * Reads the "banner" section of a remote configuration and turns its entries into typed config
 * objects with Gson. The constructor picks that section and calls parseConfigs once, which fills
 * every field; the getters only return what was stored. A missing wv, tag, html or max_adview
 * entry produces an empty default instance, so those getters return non-null. A missing prebid
 * entry leaves prebidConfig null. getPlayerConfig returns null whatever type and owner it is
 * given.
 */
package p.haeg.mediation;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.appharbr.sdk.configuration.model.adnetworks.RefGenericConfigAdNetworksDetails;
import com.appharbr.sdk.configuration.model.adnetworks.RefJsonConfigAdNetworksDetails;
import com.appharbr.sdk.configuration.model.adnetworks.RefStringConfigAdNetworksDetails;
import com.appharbr.sdk.configuration.model.adnetworks.player.PlayerConfigOwner;
import com.appharbr.sdk.configuration.model.adnetworks.player.RefPlayerConfigBase;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import org.jetbrains.annotations.NotNull;
import org.json.JSONObject;

/**
 * This class is responsible for parsing and holding advertising configurations for various ad networks.
 * It extracts configurations from JSON data and maps them to specific models used by the system.
 */
public class AdConfigHolder implements AdConfigHolder3 {

    /**
     * Configuration read from the "wv" entry.
     */
    public RefGenericConfigAdNetworksDetails wvConfig;

    /**
     * Configuration read from the "tag" entry.
     */
    public RefJsonConfigAdNetworksDetails tagConfig;

    /**
     * Configuration for HTML-based ads.
     */
    public RefStringConfigAdNetworksDetails htmlConfig;

    /**
     * Configuration read from the "max_adview" entry.
     */
    public RefGenericConfigAdNetworksDetails maxAdviewConfig;

    /**
     * Holds the settings parsed from the "prebid" entry, which getPrebidConfig returns. It stays
     * null when that entry is absent.
     */
    public AdConfigBody prebidConfig;

    /**
     * Gson instance for parsing JSON data into Java objects.
     */
    public final Gson gson = new GsonBuilder().create();

    /**
     * JSON object representing the banner ad configurations.
     */
    public JSONObject bannerJson = new JSONObject();

    /**
     * Constructor that receives a remote configuration JSONObject and parses it.
     *
     * @param remoteConfig A JSONObject containing the ad network configurations.
     */
    public AdConfigHolder(@Nullable JSONObject remoteConfig) {
        // Without a "banner" entry, bannerJson keeps its empty default, so every parse step finds
        // nothing and falls back to its default.
        if (remoteConfig != null && remoteConfig.has("banner")) {
            bannerJson = remoteConfig.optJSONObject("banner");
        }
        // Parsing happens only here. A later change to bannerJson takes effect only if
        // parseConfigs is called again.
        parseConfigs();
    }

    /**
     * Parses the JSON configurations and maps them to the corresponding Java model classes.
     */
    public final void parseConfigs() {
        // Each step reads its own key from bannerJson and sets one field, so the order of the
        // steps does not matter.
        parseWvConfig();
        parseTagConfig();
        parseHtmlConfig();
        parseMaxAdviewConfig();
        parsePrebidConfig();
    }

    /**
     * Parses the "html" object from the bannerJson and maps it to the RefStringConfigAdNetworksDetails class.
     */
    public final void parseHtmlConfig() {
        JSONObject htmlJson = bannerJson.optJSONObject("html");
        if (htmlJson == null) {
            htmlConfig = new RefStringConfigAdNetworksDetails();
        } else {
            // The object is turned back into a string because Gson reads JSON text, not org.json
            // objects.
            htmlConfig = gson.fromJson(htmlJson.toString(), RefStringConfigAdNetworksDetails.class);
        }
    }

    /**
     * Parses the "max_adview" object from the bannerJson and maps it to the RefGenericConfigAdNetworksDetails class.
     */
    public final void parseMaxAdviewConfig() {
        // Uses the same model class as wv, so both entries are parsed with the same field layout.
        JSONObject maxAdviewJson = bannerJson.optJSONObject("max_adview");
        if (maxAdviewJson == null) {
            maxAdviewConfig = new RefGenericConfigAdNetworksDetails();
        } else {
            maxAdviewConfig = gson.fromJson(maxAdviewJson.toString(), RefGenericConfigAdNetworksDetails.class);
        }
    }

    @NonNull
    public RefJsonConfigAdNetworksDetails getTagConfig() {
        return tagConfig;
    }

    @NonNull
    public RefGenericConfigAdNetworksDetails getWvConfig() {
        return wvConfig;
    }

    @NonNull
    public RefStringConfigAdNetworksDetails getHtmlConfig() {
        return htmlConfig;
    }

    @NonNull
    @Override
    public AdConfigBody getPrebidConfig() {
        // Returns the prebid settings, whatever the method name says. The result is null when no
        // prebid entry was parsed.
        return prebidConfig;
    }

    @Override
    public RefPlayerConfigBase getPlayerConfig(@NotNull AdMarkupType2 type, @NotNull PlayerConfigOwner owner) {
        // Always returns null, so callers get no player configuration from this holder.
        return null;
    }

    @NonNull
    public RefGenericConfigAdNetworksDetails getMaxAdviewConfig() {
        return maxAdviewConfig;
    }

    /**
     * Parses the "prebid" object from the bannerJson; left unset when the entry is missing.
     */
    public final void parsePrebidConfig() {
        JSONObject prebid = bannerJson.optJSONObject("prebid");
        if (prebid != null) {
            prebidConfig = gson.fromJson(prebid.toString(), AdConfigBody.class);
        }
    }

    /**
     * Parses the "tag" object from the bannerJson and maps it to the RefJsonConfigAdNetworksDetails class.
     */
    public final void parseTagConfig() {
        JSONObject tagJson = bannerJson.optJSONObject("tag");
        if (tagJson == null) {
            tagConfig = new RefJsonConfigAdNetworksDetails();
        } else {
            tagConfig = gson.fromJson(tagJson.toString(), RefJsonConfigAdNetworksDetails.class);
        }
    }

    /**
     * Parses the "wv" object from the bannerJson and maps it to the RefGenericConfigAdNetworksDetails class.
     */
    public final void parseWvConfig() {
        // An absent or non-object "wv" value gives a new empty RefGenericConfigAdNetworksDetails
        // rather than null.
        JSONObject wvJson = bannerJson.optJSONObject("wv");
        if (wvJson == null) {
            wvConfig = new RefGenericConfigAdNetworksDetails();
        } else {
            wvConfig = gson.fromJson(wvJson.toString(), RefGenericConfigAdNetworksDetails.class);
        }
    }
}
