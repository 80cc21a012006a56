/*
 * Holds one network's configuration section, parsed from JSON into three Gson-built objects: raw,
 * core and prebid. The constructor picks the sub-object under the given key when it exists, then
 * parseConfigs fills all three sections. A section missing from the JSON yields a
 * default-constructed object instead of null. Player config requests are delegated to the
 * PlayerConfigs base class.
 */
package p.haeg.mediation;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.appharbr.sdk.configuration.model.adnetworks.RefJsonConfigAdNetworksDetails;
import com.appharbr.sdk.configuration.model.adnetworks.player.PlayerConfigOwner;
import com.appharbr.sdk.configuration.model.adnetworks.player.RefPlayerConfigBase;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import org.jetbrains.annotations.NotNull;
import org.json.JSONObject;

public abstract class BaseNetworkConfig extends PlayerConfigs implements AdConfigHolder3 {

    public final Gson gson = new GsonBuilder().create();
    public RefJsonConfigAdNetworksDetails rawConfig;
    public RefJsonConfigAdNetworksDetails coreConfig;
    public AdConfigBody prebidConfig;
    /**
     * Starts empty so that, when the key is absent, every section falls back to its default
     * object.
     */
    public JSONObject json = new JSONObject();

    public BaseNetworkConfig(@Nullable JSONObject config, String key) {
        super(config, key);
        // Only when the key is present is the empty default replaced by that sub-object.
        if (config != null && config.has(key)) {
            json = config.optJSONObject(key);
        }
        parseConfigs();
    }

    @NonNull
    @Override
    public RefPlayerConfigBase getPlayerConfig(@NotNull AdMarkupType2 playerConfigType, @NotNull PlayerConfigOwner playerConfigOwner) {
        return getPlayerConfigFor(playerConfigType, playerConfigOwner);
    }

    @NonNull
    public RefJsonConfigAdNetworksDetails getCoreConfig() {
        return coreConfig;
    }

    @NonNull
    public RefJsonConfigAdNetworksDetails getRawConfig() {
        return rawConfig;
    }

    public final void loadCoreConfig() {
        // A missing "core" section gives an empty details object rather than null, so callers need
        // no null check.
        JSONObject coreJson = json.optJSONObject("core");
        if (coreJson == null) {
            coreConfig = new RefJsonConfigAdNetworksDetails();
        } else {
            // Gson does not read org.json objects directly, so the section is serialized to text
            // and parsed from that.
            coreConfig = gson.fromJson(coreJson.toString(), RefJsonConfigAdNetworksDetails.class);
        }
    }

    @NonNull
    @Override
    public AdConfigBody getPrebidConfig() {
        return prebidConfig;
    }

    /**
     * Runs raw, core, then prebid; each loader reads only json, so none of them depends on the
     * others having run.
     */
    public void parseConfigs() {
        loadRawConfig();
        loadCoreConfig();
        loadPrebidConfig();
    }

    public final void loadPrebidConfig() {
        JSONObject prebidJson = json.optJSONObject("prebid");
        // For example, a section like {"raw":{...}} with no "prebid" key produces a default
        // AdConfigBody.
        if (prebidJson != null) {
            prebidConfig = gson.fromJson(prebidJson.toString(), AdConfigBody.class);
        } else {
            prebidConfig = new AdConfigBody();
        }
    }

    public final void loadRawConfig() {
        JSONObject rawJson = json.optJSONObject("raw");
        if (rawJson == null) {
            rawConfig = new RefJsonConfigAdNetworksDetails();
        } else {
            rawConfig = gson.fromJson(rawJson.toString(), RefJsonConfigAdNetworksDetails.class);
        }
    }
}
