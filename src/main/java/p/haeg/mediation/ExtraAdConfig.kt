/*
 * Extends the JSON config parsing with two sections: after the base parse, the 'ex_dpc' object
 * becomes the dynamic poller settings and the 'ex_obj' object the generic settings, each turned
 * into its model with gson.
 */
package p.haeg.mediation

import com.appharbr.sdk.configuration.model.adnetworks.RefDynamicPollerConfigAdNetworksDetails
import com.appharbr.sdk.configuration.model.adnetworks.RefGenericConfigAdNetworksDetails
import org.json.JSONObject

open class ExtraAdConfig(jsonObject: JSONObject?, key: String?) : JsonConfig(jsonObject, key) {

    /**
     * Reading these before parseConfigs has run throws; after it runs, both are set.
     */
    lateinit var exoplayer: RefGenericConfigAdNetworksDetails
    lateinit var exoplayerDynamicPoller: RefDynamicPollerConfigAdNetworksDetails

    override fun parseConfigs() {
        super.parseConfigs()
        parseDynamicPollerConfig()
        parseGenericConfig2()
    }

    fun parseGenericConfig2() {
        val config = configJson
        val configObj = config?.optJSONObject("ex_obj")

        // A null configJson, or an 'ex_obj' entry that is missing or not an object, yields a
        // default-constructed model instead of null.
        exoplayer = configObj?.let {
            gson.fromJson(it.toString(), RefGenericConfigAdNetworksDetails::class.java)
        } ?: RefGenericConfigAdNetworksDetails()
    }

    fun parseDynamicPollerConfig() {
        val config = configJson
        val configObj = config?.optJSONObject("ex_dpc")
        exoplayerDynamicPoller = configObj?.let {
            gson.fromJson(it.toString(), RefDynamicPollerConfigAdNetworksDetails::class.java)
        } ?: RefDynamicPollerConfigAdNetworksDetails()
    }
}
