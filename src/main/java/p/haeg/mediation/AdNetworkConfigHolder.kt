/*
 * Reads one ad network's section of a shared JSON config and turns three nested objects in it into
 * typed settings with Gson. The constructor picks the object stored under the lowercase SDK name,
 * and the init block fills wv, obj and dynamicPollerConfig straight away, so the fields are set
 * before any subclass code runs. A missing section or key gives a default-constructed details
 * object, so none of the three lateinit fields is left unset.
 */
package p.haeg.mediation

import com.appharbr.sdk.configuration.model.adnetworks.RefDynamicPollerConfigAdNetworksDetails
import com.appharbr.sdk.configuration.model.adnetworks.RefGenericConfigAdNetworksDetails
import com.google.gson.Gson
import com.google.gson.GsonBuilder
import org.json.JSONObject

abstract class AdNetworkConfigHolder(jsonObject: JSONObject?, adSdkLowerCaseName: String?) : PlayerConfigs(jsonObject, adSdkLowerCaseName) {

    lateinit var wv: RefGenericConfigAdNetworksDetails
    lateinit var obj: RefGenericConfigAdNetworksDetails
    lateinit var dynamicPollerConfig: RefDynamicPollerConfigAdNetworksDetails

    val gson: Gson = GsonBuilder().create()

    /**
     * A null JSON or a missing SDK entry gives an empty object here, and each parse step below
     * then falls back to its default.
     */
    var config = jsonObject?.optJSONObject(adSdkLowerCaseName) ?: JSONObject()

    /**
     * This block sits below gson and config because property initializers and init blocks run in
     * the order they are declared, so both must already be set when parsing starts.
     */
    init {
        parseAllConfigs()
    }

    fun parseAllConfigs() {
        parseWvConfig()
        parseObjConfig()
        parseDynamicPollerConfig()
    }

    fun parseObjConfig() {
        this.obj = config.optJSONObject("obj")?.let {
            gson.fromJson(
                it.toString(),
                RefGenericConfigAdNetworksDetails::class.java
            )
        } ?: RefGenericConfigAdNetworksDetails()
    }

    fun parseDynamicPollerConfig() {
        this.dynamicPollerConfig = config.optJSONObject("wv_dpc")?.let {
            gson.fromJson(
                it.toString(),
                RefDynamicPollerConfigAdNetworksDetails::class.java
            )
        } ?: RefDynamicPollerConfigAdNetworksDetails()
    }

    fun parseWvConfig() {
        this.wv = (config.optJSONObject("wv"))?.let {
            gson.fromJson(
                it.toString(),
                RefGenericConfigAdNetworksDetails::class.java
            )
        } ?: RefGenericConfigAdNetworksDetails()
    }

}
