/*
 * Holds per-format ad network settings read from a JSON config. Init picks the sub-object named by
 * adFormat, and Gson turns its "wv", "cid", "obj" and "dpc" entries into four typed settings
 * objects that the getters return. Each field starts as a default-built object, so a missing
 * format or key leaves that default in place.
 */
package p.haeg.mediation

import com.appharbr.sdk.configuration.model.adnetworks.RefDynamicPollerConfigAdNetworksDetails
import com.appharbr.sdk.configuration.model.adnetworks.RefGenericConfigAdNetworksDetails
import com.appharbr.sdk.configuration.model.adnetworks.RefJsonConfigAdNetworksDetails
import com.google.gson.Gson
import com.google.gson.GsonBuilder
import org.json.JSONObject

open class AdConfig(
    configObj: JSONObject?,
    adFormat: String,
) : PlayerConfigs(configObj, adFormat) {

    private val gson: Gson = GsonBuilder().create()

    /**
     * The adFormat section of configObj; it stays empty when configObj is null or lacks that key,
     * so every parse call then finds nothing and changes nothing.
     */
    private var json: JSONObject = JSONObject()

    private var webViewConfig: RefGenericConfigAdNetworksDetails = RefGenericConfigAdNetworksDetails()

    private var cidConfig: RefJsonConfigAdNetworksDetails = RefJsonConfigAdNetworksDetails()
    private var objConfig: RefGenericConfigAdNetworksDetails = RefGenericConfigAdNetworksDetails()
    private var dpcConfig: RefDynamicPollerConfigAdNetworksDetails = RefDynamicPollerConfigAdNetworksDetails()

    init {
        // optJSONObject gives null both for a missing key and for a value that is not an object,
        // so either case skips the assignment.
        configObj?.optJSONObject(adFormat)?.let {
            json = it
            parseAllConfigs()
        }
        parseAllConfigs()
    }

    /**
     * Order does not matter: each parser writes only its own field.
     */
    fun parseAllConfigs() {
        parseWebViewConfig()
        parseCidConfig()
        parseObjConfig()
        parseDpcConfig()
    }

    /**
     * Returns the field itself, so callers see whatever the last parse stored.
     */
    fun getObjConfig(): RefGenericConfigAdNetworksDetails {
        return objConfig
    }
    fun getCidConfig(): RefJsonConfigAdNetworksDetails {
        return cidConfig
    }
    fun getDynamicPollerConfig(): RefDynamicPollerConfigAdNetworksDetails {
        return dpcConfig
    }
    fun getWebViewConfig(): RefGenericConfigAdNetworksDetails {
        return webViewConfig
    }
    fun parseObjConfig() {
        // Replaces the whole field with the deserialized object, so an "obj" entry yields a fresh
        // RefGenericConfigAdNetworksDetails; without "obj" the earlier value stays.
        json.optJSONObject("obj")?.let {
            objConfig = gson.fromJson(it.toString(), RefGenericConfigAdNetworksDetails::class.java)
        }
    }

    fun parseCidConfig() {
        json.optJSONObject("cid")?.let {
            cidConfig = gson.fromJson(it.toString(), RefJsonConfigAdNetworksDetails::class.java)
        }
    }
    fun parseDpcConfig() {
        json.optJSONObject("dpc")?.let {
            dpcConfig = gson.fromJson(it.toString(), RefDynamicPollerConfigAdNetworksDetails::class.java)
        }
    }

    fun parseWebViewConfig() {
        json.optJSONObject("wv")?.let {
            webViewConfig = gson.fromJson(it.toString(), RefGenericConfigAdNetworksDetails::class.java)
        }
    }
}
