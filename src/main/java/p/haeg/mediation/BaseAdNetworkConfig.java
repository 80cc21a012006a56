/*
 * Reads one network's section out of a JSON configuration and turns each of its known sub-objects
 * into a typed detail object with Gson. The constructor narrows the given JSON to the object
 * stored under the network id. parseAll then fills eleven fields, one per key: wv, unitType,
 * adType, unitId, fs, tagHtmlView, tagVast, tagVastEs, cid, resId and mapH. Each parse method
 * falls back to a fresh empty detail object when its key is missing or is not an object, so a
 * missing section yields an empty object rather than null.
 */
package p.haeg.mediation;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.appharbr.sdk.configuration.model.adnetworks.RefGenericConfigAdNetworksDetails;
import com.appharbr.sdk.configuration.model.adnetworks.RefStringConfigAdNetworksDetails;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import org.json.JSONObject;

public abstract class BaseAdNetworkConfig extends PlayerConfigs {
    /**
     * One Gson instance with default settings decodes every section for this object and is shared
     * by all the parse methods.
     */
    public final Gson gson = new GsonBuilder().create();
    /**
     * After construction this holds only the network's own sub-object, not the whole document, and
     * every parse method reads its key from here. It starts as an empty object, so a null input or
     * an absent network id leaves every key missing and every section at its default.
     */
    public JSONObject json;
    public RefGenericConfigAdNetworksDetails mapConfig;
    public RefGenericConfigAdNetworksDetails webViewConfig;
    public RefStringConfigAdNetworksDetails unitTypeConfig;
    public RefStringConfigAdNetworksDetails adTypeConfig;
    public RefStringConfigAdNetworksDetails unitIdConfig;
    public RefStringConfigAdNetworksDetails fullscreenConfig;
    public RefStringConfigAdNetworksDetails tagHtmlConfig;
    public RefStringConfigAdNetworksDetails tagVastConfig;
    public RefStringConfigAdNetworksDetails tagVastEsConfig;
    public RefStringConfigAdNetworksDetails cidConfig;
    public RefStringConfigAdNetworksDetails resIdConfig;

    /**
     * Example: with input {"n1":{"fs":{...}}} and networkId "n1", json becomes the inner object,
     * fullscreenConfig is decoded from "fs", and the other ten sections get empty defaults. The
     * superclass still receives the full, unnarrowed JSON.
     */
    public BaseAdNetworkConfig(@Nullable JSONObject json, String networkId) {
        super(json, networkId);
        this.json = new JSONObject();
        if (json != null && json.has(networkId)) {
            this.json = json.optJSONObject(networkId);
        }
        // parseAll is public and overridable and runs inside the constructor, so an override in a
        // subclass executes before that subclass's own field initializers have run.
        parseAll();
    }

    public final void parseUnitType() {
        // optJSONObject yields null both for a missing key and for a value that is not an object,
        // and both cases take the default branch.
        JSONObject unitTypeJson = json.optJSONObject("unitType");
        if (unitTypeJson == null) {
            unitTypeConfig = new RefStringConfigAdNetworksDetails();
            return;
        }
        // Gson maps the section's JSON keys onto the detail class's fields, and with default
        // settings it ignores keys that have no matching field.
        unitTypeConfig = gson.fromJson(unitTypeJson.toString(), RefStringConfigAdNetworksDetails.class);
    }

    public final void parseWebView() {
        // Follows the same pattern as parseUnitType, but the "wv" section is decoded into the
        // generic detail type rather than the string one.
        JSONObject unitTypeJson = json.optJSONObject("wv");
        if (unitTypeJson == null) {
            webViewConfig = new RefGenericConfigAdNetworksDetails();
            return;
        }
        webViewConfig = gson.fromJson(unitTypeJson.toString(), RefGenericConfigAdNetworksDetails.class);
    }

    /**
     * The getters only read fields that were set during construction and do no lazy parsing, so
     * whatever was last assigned to the public field is what they return.
     */
    @NonNull
    public RefStringConfigAdNetworksDetails getAdTypeConfig() {
        return adTypeConfig;
    }

    @NonNull
    public RefStringConfigAdNetworksDetails getCidConfig() {
        return cidConfig;
    }

    @Nullable
    public RefStringConfigAdNetworksDetails getFullscreenConfig() {
        return fullscreenConfig;
    }

    @NonNull
    public RefGenericConfigAdNetworksDetails getMapConfig() {
        return mapConfig;
    }

    @NonNull
    public RefStringConfigAdNetworksDetails getResIdConfig() {
        return resIdConfig;
    }

    @NonNull
    public RefStringConfigAdNetworksDetails getTagHtmlConfig() {
        return tagHtmlConfig;
    }

    @NonNull
    public RefStringConfigAdNetworksDetails getTagVastConfig() {
        return tagVastConfig;
    }

    @NonNull
    public RefStringConfigAdNetworksDetails getTagVastEsConfig() {
        return tagVastEsConfig;
    }

    @NonNull
    public RefStringConfigAdNetworksDetails getUnitIdConfig() {
        return unitIdConfig;
    }

    @NonNull
    public RefStringConfigAdNetworksDetails getUnitTypeConfig() {
        return unitTypeConfig;
    }

    @NonNull
    public RefGenericConfigAdNetworksDetails getWebViewConfig() {
        return webViewConfig;
    }

    public final void parseAdType() {
        JSONObject unitTypeJson = json.optJSONObject("adType");
        if (unitTypeJson == null) {
            adTypeConfig = new RefStringConfigAdNetworksDetails();
            return;
        }
        adTypeConfig = gson.fromJson(unitTypeJson.toString(), RefStringConfigAdNetworksDetails.class);
    }

    public final void parseCid() {
        JSONObject unitTypeJson = json.optJSONObject("cid");
        if (unitTypeJson == null) {
            cidConfig = new RefStringConfigAdNetworksDetails();
            return;
        }
        cidConfig = gson.fromJson(unitTypeJson.toString(), RefStringConfigAdNetworksDetails.class);
    }

    public final void parseFullscreen() {
        // The "fs" key fills fullscreenConfig; the key and the field name differ, so search by key
        // when tracing a config value.
        JSONObject unitTypeJson = json.optJSONObject("fs");
        if (unitTypeJson == null) {
            fullscreenConfig = new RefStringConfigAdNetworksDetails();
            return;
        }
        fullscreenConfig = gson.fromJson(unitTypeJson.toString(), RefStringConfigAdNetworksDetails.class);
    }

    public final void parseMap() {
        // The "mapH" key fills mapConfig, which uses the generic detail type like the web-view
        // section.
        JSONObject unitTypeJson = json.optJSONObject("mapH");
        if (unitTypeJson == null) {
            mapConfig = new RefGenericConfigAdNetworksDetails();
            return;
        }
        mapConfig = gson.fromJson(unitTypeJson.toString(), RefGenericConfigAdNetworksDetails.class);
    }

    /**
     * Each call reads its own key from json and writes only its own field, so the order here does
     * not change the result, and calling this again after replacing json refreshes all eleven
     * fields.
     */
    public void parseAll() {
        parseWebView();
        parseUnitType();
        parseAdType();
        parseUnitId();
        parseFullscreen();
        parseTagHtmlView();
        parseTagVast();
        parseTagVastEs();
        parseCid();
        parseResId();
        parseMap();
    }

    public final void parseResId() {
        JSONObject unitTypeJson = json.optJSONObject("resId");
        if (unitTypeJson == null) {
            resIdConfig = new RefStringConfigAdNetworksDetails();
            return;
        }
        resIdConfig = gson.fromJson(unitTypeJson.toString(), RefStringConfigAdNetworksDetails.class);
    }

    public final void parseTagHtmlView() {
        // The key here is "tagHtmlView" while the field it fills is tagHtmlConfig.
        JSONObject unitTypeJson = json.optJSONObject("tagHtmlView");
        if (unitTypeJson == null) {
            tagHtmlConfig = new RefStringConfigAdNetworksDetails();
            return;
        }
        tagHtmlConfig = gson.fromJson(unitTypeJson.toString(), RefStringConfigAdNetworksDetails.class);
    }

    public final void parseTagVast() {
        JSONObject unitTypeJson = json.optJSONObject("tagVast");
        if (unitTypeJson == null) {
            tagVastConfig = new RefStringConfigAdNetworksDetails();
            return;
        }
        tagVastConfig = gson.fromJson(unitTypeJson.toString(), RefStringConfigAdNetworksDetails.class);
    }

    public final void parseTagVastEs() {
        JSONObject unitTypeJson = json.optJSONObject("tagVastEs");
        if (unitTypeJson == null) {
            tagVastEsConfig = new RefStringConfigAdNetworksDetails();
            return;
        }
        tagVastEsConfig = gson.fromJson(unitTypeJson.toString(), RefStringConfigAdNetworksDetails.class);
    }

    public final void parseUnitId() {
        JSONObject unitTypeJson = json.optJSONObject("unitId");
        if (unitTypeJson == null) {
            unitIdConfig = new RefStringConfigAdNetworksDetails();
            return;
        }
        unitIdConfig = gson.fromJson(unitTypeJson.toString(), RefStringConfigAdNetworksDetails.class);
    }
}
