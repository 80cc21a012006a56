/*
 * Reads the "native" section of a config JSON into ad network details, a media display mode and a
 * native type. It parses "data", then "nt_obj", then "type". The media display mode defaults to 2
 * and the native type to 1 when their keys are absent.
 */
package p.haeg.mediation;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.appharbr.sdk.configuration.model.adnetworks.RefJsonConfigAdNetworksDetails;

import org.json.JSONObject;

public class GamNativeConfig extends BaseNetworkConfig2 {
    public RefJsonConfigAdNetworksDetails adNetworkDetails;
    public int mediaDisplayMode = 2;
    public int nativeType = 1;

    public GamNativeConfig(@Nullable JSONObject config) {
        super(AdObjectType.GAM_NATIVE_CID, null, null);
        // Without a config or a "native" key, rootJson is left as the base constructor set it.
        if (config != null && config.has("native")) {
            rootJson = config.optJSONObject("native");
        }
        parseAll();
    }

    @Override
    public void parseAll() {
        super.parseAll();
        parseData();
        parseNativeObject();
        parseType();
    }

    public final void parseNativeObject() {
        JSONObject nativeObject = rootJson.optJSONObject("nt_obj");
        if (nativeObject != null) {
            // When nt_obj exists but lacks "md", optInt falls back to 2, the same value as the
            // field default.
            this.mediaDisplayMode = nativeObject.optInt("md", 2);
        }
    }

    @NonNull
    public RefJsonConfigAdNetworksDetails getAdNetworkDetails() {
        return adNetworkDetails;
    }

    public int getMediaDisplayMode() {
        return mediaDisplayMode;
    }

    public int getNativeType() {
        return nativeType;
    }

    public final void parseData() {
        JSONObject o = rootJson.optJSONObject("data");
        if (o == null) {
            // A missing "data" object yields an empty details instance rather than null.
            adNetworkDetails = new RefJsonConfigAdNetworksDetails();
        } else {
            adNetworkDetails = gson.fromJson(o.toString(), RefJsonConfigAdNetworksDetails.class);
        }
    }

    public final void parseType() {
        if (rootJson != null) {
            // For example, {"type":3} sets nativeType to 3, while an absent "type" key sets it to
            // 1.
            nativeType = rootJson.optInt("type", 1);
        }
    }
}
