/*
 * Reads the rewarded section of the configuration JSON into typed settings. The constructor
 * narrows rootJson to the rewarded object, and parseAll then uses gson to fill the tag, generic
 * and two dynamic poller configs. Each config falls back to a default when its key is missing.
 * Priority, timeout and retry count come from a separate RicConfigReader built over the same root.
 */
package p.haeg.mediation;

import com.appharbr.sdk.configuration.model.adnetworks.RefDynamicPollerConfigAdNetworksDetails;
import com.appharbr.sdk.configuration.model.adnetworks.RefGenericConfigAdNetworksDetails;
import com.appharbr.sdk.configuration.model.adnetworks.RefJsonConfigAdNetworksDetails;

import org.jetbrains.annotations.Nullable;
import org.json.JSONObject;

public final class RewardedConfig2 extends BaseNetworkConfig2 implements AdConfig2 {
    @Nullable
    public RefDynamicPollerConfigAdNetworksDetails adpcConfig;
    @Nullable
    public RefDynamicPollerConfigAdNetworksDetails epdpcConfig;
    @Nullable
    public RefGenericConfigAdNetworksDetails genericConfig;
    /**
     * Built from the whole root with the key rewarded, apart from the narrowing of rootJson below.
     */
    public final RicConfigReader baseConfig;

    @Nullable
    public final RefDynamicPollerConfigAdNetworksDetails getPollerConfig() {
        // Only the epdpc config has a getter; adpcConfig is reached through its public field.
        return this.epdpcConfig;
    }

    @Nullable
    public final RefGenericConfigAdNetworksDetails getGenericConfig() {
        return this.genericConfig;
    }

    public RewardedConfig2(@Nullable JSONObject rootJson) {
        super(AdObjectType.ADMOB_REWARDED_CID, rootJson, "rewarded");
        this.baseConfig = new RicConfigReader(rootJson, "rewarded");
        if (rootJson != null && rootJson.has("rewarded")) {
            // If rewarded is missing, rootJson keeps whatever the base constructor set, and the
            // loaders read from that.
            this.rootJson = rootJson.optJSONObject("rewarded");
        }

        // Runs after the narrowing so that every loader sees the rewarded object.
        this.parseAll();
    }

    @Override
    public void parseAll() {
        super.parseAll();
        loadTagConfig();
        loadGenericConfig();
        loadEpdpcConfig();
        loadAdpcConfig();
    }

    @Override
    public int getPreRiMd() {
        // Priority, timeout and retry count map to the reader's preRiMd, lMd and riMd
        // respectively.
        return this.baseConfig.getPreRiMd();
    }

    @Override
    public int getLMd() {
        return this.baseConfig.getLMd();
    }

    @Override
    public int getRiMd() {
        return this.baseConfig.getRiMd();
    }


    public final void loadTagConfig() {

        // Assumes rootJson is non-null here.
        JSONObject tag = rootJson.optJSONObject("tag");
        if (tag == null) {
            // A missing tag key gives an empty default, so jsonConfig is assigned on every parse.
            jsonConfig = new RefJsonConfigAdNetworksDetails();
        } else {
            jsonConfig = gson.fromJson(tag.toString(), RefJsonConfigAdNetworksDetails.class);
        }
    }

    public final void loadGenericConfig() {
        JSONObject obj = rootJson.optJSONObject("obj");
        if (obj == null) {
            genericConfig = new RefGenericConfigAdNetworksDetails();
        } else {
            genericConfig = gson.fromJson(obj.toString(), RefGenericConfigAdNetworksDetails.class);
        }
    }

    public final void loadAdpcConfig() {
        JSONObject adpcJson = rootJson.optJSONObject("adpc");
        if (adpcJson == null) {
            // A missing key gives a default poller config, so the field is not left null;
            // loadEpdpcConfig follows the same rule.
            adpcConfig = new RefDynamicPollerConfigAdNetworksDetails();
        } else {
            adpcConfig = gson.fromJson(adpcJson.toString(), RefDynamicPollerConfigAdNetworksDetails.class);
        }
    }

    public final void loadEpdpcConfig() {
        JSONObject epdpcJson = rootJson.optJSONObject("epdpc");
        if (epdpcJson == null) {
            epdpcConfig = new RefDynamicPollerConfigAdNetworksDetails();
        } else {
            epdpcConfig = gson.fromJson(epdpcJson.toString(), RefDynamicPollerConfigAdNetworksDetails.class);
        }
    }
}
