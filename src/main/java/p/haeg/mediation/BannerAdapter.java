/*
 * Reads the "banner" section of a network config JSON into seven typed detail objects with Gson,
 * all filled once by the constructor through parseAll. Each parse method looks up one key in the
 * banner object. When that key is absent or not an object, it stores a freshly built empty details
 * instance, so each field holds an object after construction. The json field is shared by every
 * parse method, so it must be set before parseAll runs.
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

public class BannerAdapter {

    /**
     * Starts as an empty object so the parse methods still run when no banner section is supplied;
     * every key lookup then misses and all fields get empty defaults.
     */
    public JSONObject json = new JSONObject();
    public final Gson gson = new GsonBuilder().create();

    public RefGenericConfigAdNetworksDetails gObj;
    public RefGenericConfigAdNetworksDetails wv;
    public RefGenericConfigAdNetworksDetails listener;
    public RefGenericConfigAdNetworksDetails ad_obj;
    public RefStringConfigAdNetworksDetails cid;
    public RefJsonConfigAdNetworksDetails alt_cid;
    public RefGenericConfigAdNetworksDetails cview;

    public BannerAdapter(@Nullable JSONObject json) {
        // Only the nested "banner" object is kept and other top-level keys are ignored; a null
        // input leaves the empty default in place.
        if (json != null && json.has("banner")) {
            this.json = json.optJSONObject("banner");
        }
        parseAll();
    }

    public RefGenericConfigAdNetworksDetails getAdObj() {
        return ad_obj;
    }

    public RefJsonConfigAdNetworksDetails getAltCid() {
        return alt_cid;
    }

    public RefGenericConfigAdNetworksDetails getCustomView() {
        return cview;
    }

    public RefStringConfigAdNetworksDetails getCid() {
        return cid;
    }

    public RefGenericConfigAdNetworksDetails getGObj() {
        return gObj;
    }

    @NonNull
    public RefGenericConfigAdNetworksDetails getWebView() {
        return wv;
    }

    /**
     * Round-trips the org.json object through its string form so Gson can map it onto the details
     * class; every parse method below follows this pattern with its own key.
     */
    public final void parseAdObj() {
        JSONObject jsonObject = json.optJSONObject("ad_obj");
        if (jsonObject == null) {
            ad_obj = new RefGenericConfigAdNetworksDetails();
            return;
        }
        ad_obj = gson.fromJson(jsonObject.toString(), RefGenericConfigAdNetworksDetails.class);
    }

    public final void parseAltCid() {
        JSONObject jsonObject = json.optJSONObject("alt_cid");
        if (jsonObject == null) {
            alt_cid = new RefJsonConfigAdNetworksDetails();
            return;
        }
        alt_cid = gson.fromJson(jsonObject.toString(), RefJsonConfigAdNetworksDetails.class);
    }

    public final void parseCustomView() {
        JSONObject jsonObject = json.optJSONObject("cview");
        if (jsonObject == null) {
            cview = new RefGenericConfigAdNetworksDetails();
            return;
        }
        cview = gson.fromJson(jsonObject.toString(), RefGenericConfigAdNetworksDetails.class);
    }

    public final void parseCid() {
        JSONObject jsonObject = json.optJSONObject("cid");
        if (jsonObject == null) {
            cid = new RefStringConfigAdNetworksDetails();
            return;
        }
        cid = gson.fromJson(jsonObject.toString(), RefStringConfigAdNetworksDetails.class);
    }

    public final void parseGObj() {
        JSONObject jsonObject = json.optJSONObject("g_obj");
        if (jsonObject == null) {
            gObj = new RefGenericConfigAdNetworksDetails();
            return;
        }
        gObj = gson.fromJson(jsonObject.toString(), RefGenericConfigAdNetworksDetails.class);
    }

    public final void parseListener() {
        JSONObject jsonObject = json.optJSONObject("listener");
        if (jsonObject == null) {
            listener = new RefGenericConfigAdNetworksDetails();
            return;
        }
        listener = gson.fromJson(jsonObject.toString(), RefGenericConfigAdNetworksDetails.class);
    }

    /**
     * Each parse method reads only json and writes a different field, so their relative order has
     * no effect on the result.
     */
    public final void parseAll() {
        parseGObj();
        parseWebView();
        parseListener();
        parseAdObj();
        parseCid();
        parseAltCid();
        parseCustomView();
    }

    public final void parseWebView() {
        JSONObject jsonObject = json.optJSONObject("wv");
        if (jsonObject == null) {
            wv = new RefGenericConfigAdNetworksDetails();
            return;
        }
        wv = gson.fromJson(jsonObject.toString(), RefGenericConfigAdNetworksDetails.class);
    }
}
