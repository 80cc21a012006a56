/*
 * Parses the "rewarded" section of a network config into five Gson-mapped detail objects, read
 * from the keys tag, obj, adpc, epdpc and prebid_epdpc. The three duration getters are delegated
 * to a RicConfigReader that reads the same section. The constructor narrows rootJson to the
 * section before calling parseAll. Each parser falls back to a default-constructed object when its
 * key yields no JSON object, so every field is set once parsing finishes.
 */
package p.haeg.mediation;

import com.appharbr.sdk.configuration.model.adnetworks.RefDynamicPollerConfigAdNetworksDetails;
import com.appharbr.sdk.configuration.model.adnetworks.RefGenericConfigAdNetworksDetails;
import com.appharbr.sdk.configuration.model.adnetworks.RefJsonConfigAdNetworksDetails;

import org.jetbrains.annotations.Nullable;
import org.json.JSONObject;

public final class GamRewardedConfig extends BaseNetworkConfig2 implements AdConfig2 {

    /**
     * Reads the "rewarded" section independently of rootJson and backs getPreRiMd, getLMd and
     * getRiMd.
     */
    public final RicConfigReader baseConfig;

    @Nullable
    public RefGenericConfigAdNetworksDetails genericConfig;

    @Nullable
    public RefDynamicPollerConfigAdNetworksDetails adpcConfig;

    @Nullable
    public RefDynamicPollerConfigAdNetworksDetails epdpcConfig;

    @Nullable
    public RefDynamicPollerConfigAdNetworksDetails prebidEpdpcConfig;

    public GamRewardedConfig(@Nullable JSONObject config) {
        super(AdObjectType.GAM_REWARDED_CID, config, "rewarded");
        baseConfig = new RicConfigReader(config, "rewarded");

        // When the section is missing, rootJson keeps whatever the base constructor assigned.
        if (config != null && config.has("rewarded")) {
            this.rootJson = config.optJSONObject("rewarded");
        }

        // Runs after rootJson is narrowed, so every parser reads keys inside "rewarded" rather
        // than at the top level.
        parseAll();
    }

    @Override
    public void parseAll() {
        // The base parsing runs first; the network-specific parsers follow, and each writes its
        // own field.
        super.parseAll();
        parseTagConfig();
        parseObjConfig();
        parseAdpcConfig();
        parseEpdpcConfig();
        parsePrebidEpdpcConfig();
    }

    @Nullable
    public final RefDynamicPollerConfigAdNetworksDetails getEpdpcConfig() {
        return epdpcConfig;
    }

    @Nullable
    public final RefGenericConfigAdNetworksDetails getGenericConfig() {
        return genericConfig;
    }

    public final void parseAdpcConfig() {
        // optJSONObject returns null both for a missing key and for a value that is not an object,
        // and both cases give an empty default. Otherwise the object is round-tripped through its
        // string form into Gson.
        JSONObject cfg = rootJson.optJSONObject("adpc");
        if (cfg == null) {
            adpcConfig = new RefDynamicPollerConfigAdNetworksDetails();
        } else {
            adpcConfig = gson.fromJson(cfg.toString(), RefDynamicPollerConfigAdNetworksDetails.class);
        }
    }

    public final void parseEpdpcConfig() {
        JSONObject cfg = rootJson.optJSONObject("epdpc");
        if (cfg == null) {
            epdpcConfig = new RefDynamicPollerConfigAdNetworksDetails();
        } else {
            epdpcConfig = gson.fromJson(cfg.toString(), RefDynamicPollerConfigAdNetworksDetails.class);
        }
    }

    public final void parseObjConfig() {
        JSONObject cfg = rootJson.optJSONObject("obj");
        if (cfg == null) {
            genericConfig = new RefGenericConfigAdNetworksDetails();
        } else {
            genericConfig = gson.fromJson(cfg.toString(), RefGenericConfigAdNetworksDetails.class);
        }
    }

    public final void parsePrebidEpdpcConfig() {
        JSONObject cfg = rootJson.optJSONObject("prebid_epdpc");
        if (cfg == null) {
            prebidEpdpcConfig = new RefDynamicPollerConfigAdNetworksDetails();
        } else {
            prebidEpdpcConfig = gson.fromJson(cfg.toString(), RefDynamicPollerConfigAdNetworksDetails.class);
        }
    }

    /**
     * Unlike the other parsers, this one fills the inherited jsonConfig field, not a field
     * declared in this class.
     */
    public final void parseTagConfig() {
        JSONObject cfg = rootJson.optJSONObject("tag");
        if (cfg == null) {
            jsonConfig = new RefJsonConfigAdNetworksDetails();
        } else {
            jsonConfig = gson.fromJson(cfg.toString(), RefJsonConfigAdNetworksDetails.class);
        }
    }

    /**
     * The duration getters forward to baseConfig and never consult the fields parsed above.
     */
    @Override
    public int getPreRiMd() {
        return baseConfig.getPreRiMd();
    }

    @Override
    public int getLMd() {
        return baseConfig.getLMd();
    }

    @Override
    public int getRiMd() {
        return baseConfig.getRiMd();
    }

}
