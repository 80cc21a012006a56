/*
 * Reads the native section of the configuration JSON: a data config via gson, a mediation depth
 * from nt_obj.md and an ad type from type. Depth defaults to 2 and type to 1 when absent.
 */
package p.haeg.mediation;

import androidx.annotation.Nullable;

import com.appharbr.sdk.configuration.model.adnetworks.RefJsonConfigAdNetworksDetails;

import org.json.JSONObject;

public class NativeConfig2  extends BaseNetworkConfig2{

    public RefJsonConfigAdNetworksDetails dataConfig;
    public int adType = 1;
    public int mediationDepth = 2;

    public NativeConfig2(@Nullable JSONObject rootJson) {
        // The base gets no JSON, so rootJson is only the native object when the root has that key.
        super(AdObjectType.ADMOB_NATIVE_CID, null, null);
        if (rootJson != null && rootJson.has("native")) {
            this.rootJson = rootJson.optJSONObject("native");
        }
        this.parseAll();
    }

    @Override
    public void parseAll() {
        super.parseAll();
        loadDataConfig();
        loadNtObj();
        loadType();
    }

    public final void loadNtObj() {
        JSONObject ntObj = rootJson.optJSONObject("nt_obj");
        if (ntObj != null) {
            // md falls back to 2 when nt_obj exists without it; with no nt_obj at all, the field
            // keeps its current value.
            mediationDepth = ntObj.optInt("md", 2);
        }
    }

    public final void loadDataConfig() {
        JSONObject data = rootJson.optJSONObject("data");
        if (data == null) {
            dataConfig = new RefJsonConfigAdNetworksDetails();
        } else {
            dataConfig = gson.fromJson(data.toString(), RefJsonConfigAdNetworksDetails.class);
        }
    }

    public final void loadType() {
        if (rootJson != null) {
            adType = rootJson.optInt("type", 1);
        }
    }
}
