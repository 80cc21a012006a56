/*
 * Reads one ad network's settings from JSON. The constructor picks the sub-object stored under the
 * given key, and parseAllConfigs then turns its "wv", "a_dialog", "event", "ad_obj" and
 * "prebid_cfg" children into typed objects with Gson. Each parse step overwrites its field only
 * when its child object exists. Absent sections keep their defaults: null for the dialog, event
 * and ad-object configs, and empty objects for the web-view and prebid configs. getPrebidConfig
 * serves the parsed prebid settings, and getPlayerConfig here gives null.
 */
package p.haeg.mediation

import com.appharbr.sdk.configuration.model.adnetworks.RefGenericConfigAdNetworksDetails
import com.appharbr.sdk.configuration.model.adnetworks.player.PlayerConfigOwner
import com.appharbr.sdk.configuration.model.adnetworks.player.RefPlayerConfigBase
import com.google.gson.Gson
import com.google.gson.GsonBuilder
import org.json.JSONObject

open class AdNetworkConfig2(json: JSONObject?, key: String?) :
    PlayerConfigs(json, key), AdConfigHolder3 {
    var adObjectConfig: RefGenericConfigAdNetworksDetails? = null
    var dialogConfig: RefGenericConfigAdNetworksDetails? = null
    var eventConfig: RefGenericConfigAdNetworksDetails? = null
    /**
     * Non-null by default, so readers get an empty config when the "wv" section is missing.
     */
    var wvConfig: RefGenericConfigAdNetworksDetails = RefGenericConfigAdNetworksDetails()
    @JvmField
    var prebidConfig: AdConfigBody = AdConfigBody()
    val gson: Gson = GsonBuilder().create()
    var configJson: JSONObject? = JSONObject()

    /**
     * Runs after the property initializers above, so gson and the defaults exist before parsing.
     * If json is null or lacks key, configJson stays an empty object and every field keeps its
     * default.
     */
    init {
        if (json?.has(key) == true) {
            // optJSONObject yields null when the value under key is not an object; configJson then
            // becomes null and every parse step does nothing.
            configJson = json.optJSONObject(key)
        }
        parseAllConfigs()
    }

    fun parseAdObjectConfig() {
        configJson?.optJSONObject("ad_obj")?.let {
            adObjectConfig = gson.fromJson(it.toString(), RefGenericConfigAdNetworksDetails::class.java)
        }
    }

    fun parseDialogConfig() {
        configJson?.optJSONObject("a_dialog")?.let {
            dialogConfig = gson.fromJson(it.toString(), RefGenericConfigAdNetworksDetails::class.java)
        }
    }

    fun parseEventConfig() {
        configJson?.optJSONObject("event")?.let {
            eventConfig = gson.fromJson(it.toString(), RefGenericConfigAdNetworksDetails::class.java)
        }
    }

    fun parseAllConfigs() {
        parseWvConfig()
        parseDialogConfig()
        parseEventConfig()
        parseAdObjectConfig()
        parsePrebidConfig()
    }

    fun parsePrebidConfig() {
        configJson?.optJSONObject("prebid_cfg")?.let {
            // Replaces the default AdConfigBody only when "prebid_cfg" holds an object.
            prebidConfig = gson.fromJson(it.toString(), AdConfigBody::class.java)
        }
    }

    fun parseWvConfig() {
        configJson?.optJSONObject("wv")?.let {
            wvConfig = gson.fromJson(it.toString(), RefGenericConfigAdNetworksDetails::class.java)
        }
    }

    override fun getPlayerConfig(
        adDataType: AdMarkupType2,
        playerConfigOwner: PlayerConfigOwner,
    ): RefPlayerConfigBase? {
        return null
    }

    override fun getPrebidConfig(): AdConfigBody {
        return prebidConfig
    }
}
