/*
 * Parses the per-owner video player settings found under <format>.player in a config JSON and
 * serves one config per ad markup type. The constructor fills an insertion-ordered map from owner
 * name to parsed details. getPlayerConfigFor picks an entry by owner, falls back to the first
 * entry, and then falls back to a default.
 */
package p.haeg.mediation

import com.appharbr.sdk.configuration.model.adnetworks.player.PlayerConfigOwner
import com.appharbr.sdk.configuration.model.adnetworks.player.RefPlayerConfigAdNetworksDetails
import com.appharbr.sdk.configuration.model.adnetworks.player.RefPlayerConfigBase
import com.google.gson.Gson
import org.json.JSONObject

open class PlayerConfigs(jsonObject: JSONObject?, val adFormat: String?) {
    private val playerConfigs = linkedMapOf<String, RefPlayerConfigAdNetworksDetails>()

    init {
        jsonObject?.optJSONObject(adFormat)?.let { formatPart ->
            formatPart.optJSONObject("player")?.let { playerJsonObj ->
                try {
                    val keys = playerJsonObj.keys().asSequence().toList()
                    // A player object holding only "base" becomes one config for every owner,
                    // stored under "none"; e.g. {"ad":{...},"sdk":{...}} instead yields two
                    // entries keyed "ad" and "sdk".
                    if (keys.size == 1 && keys.contains("base")) {
                        playerConfigs["none"] = playerJsonObj.parsePlayerConfig()
                    } else {
                        playerJsonObj.keys().forEach { jsonKey ->
                            playerConfigs[jsonKey] = playerJsonObj.optJSONObject(jsonKey).parsePlayerConfig()
                        }
                    }
                } catch (e: Exception) {
                    // A parse failure is logged and keeps whatever entries were stored before it.
                    Logger2.logException(e)
                }
            }
        }
    }

    open fun getPlayerConfig(adDataType: AdMarkupType2) =
        getPlayerConfigFor(adDataType, PlayerConfigOwner.AD)

    fun getPlayerConfigFor(adDataType: AdMarkupType2, playerConfigOwner: PlayerConfigOwner): RefPlayerConfigBase {
        val target = if (playerConfigs.containsKey(playerConfigOwner.configName)) {
            playerConfigs[playerConfigOwner.configName]
        } else {
            playerConfigs.values.firstOrNull()
        }
        return target?.getPlayerConfig(adDataType) ?: RefPlayerConfigBase()
    }

    private fun JSONObject?.parsePlayerConfig(): RefPlayerConfigAdNetworksDetails{
        val playerConfig = Gson().fromJson(this?.toString(), RefPlayerConfigAdNetworksDetails::class.java)
        playerConfig?.setup()
        return playerConfig
    }
}
