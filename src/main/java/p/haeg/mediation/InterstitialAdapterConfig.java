/*
 * Interstitial config that, after the base parsing, reads the optional "adap" object into adapter
 * details with Gson. An empty details object is used when that key is missing.
 */
package p.haeg.mediation;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.appharbr.sdk.configuration.model.adnetworks.RefStringConfigAdNetworksDetails;

import org.json.JSONObject;

public class InterstitialAdapterConfig extends BaseAdConfig2 {

    public RefStringConfigAdNetworksDetails adapterDetails;

    public InterstitialAdapterConfig(@Nullable JSONObject json) {
        super(json, "interstitial");
    }

    @Override
    public void parseConfigs() {
        // Base parsing runs first, then the adapter details are parsed.
        super.parseConfigs();
        parseAdapterDetails();
    }

    /**
     * Returns null until parseAdapterDetails has run.
     */
    public @NonNull RefStringConfigAdNetworksDetails getAdapterDetails() {
        return adapterDetails;
    }

    public final void parseAdapterDetails() {
        JSONObject refStringNestJson = json.optJSONObject("adap");
        if (refStringNestJson == null) {
            adapterDetails = new RefStringConfigAdNetworksDetails();
        } else {
            adapterDetails = gson.fromJson(refStringNestJson.toString(), RefStringConfigAdNetworksDetails.class);
        }
    }
}
