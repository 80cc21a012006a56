/*
 * Parses one placement's entry from a network config JSON into three detail models (obj, data, wv)
 * using Gson. The constructor narrows the JSON to the placement's object and then fills all three
 * sections in one pass. Each parse method reads only the stored placement object, so calling one
 * again rebuilds just that section. A missing section gets a default-constructed model, so the
 * lateinit fields are always set once construction finishes.
 */
package p.haeg.mediation

import com.appharbr.sdk.configuration.model.adnetworks.RefGenericConfigAdNetworksDetails
import com.appharbr.sdk.configuration.model.adnetworks.RefStringConfigAdNetworksDetails
import com.google.gson.Gson
import com.google.gson.GsonBuilder
import org.json.JSONObject

open class AdNetworkConfig6(
    json: JSONObject?,
    placement: String?
) : PlayerConfigs(json, placement) {

    lateinit var obj: RefGenericConfigAdNetworksDetails
    lateinit var data: RefStringConfigAdNetworksDetails
    lateinit var wv: RefGenericConfigAdNetworksDetails

    /**
     * gson and rawJson are declared above the init block, so they are initialized before
     * parseAllConfigs runs; moved below it, gson would still be null during parsing.
     */
    private val gson: Gson = GsonBuilder().create()
    /**
     * Starts as an empty object, so a null JSON or an absent placement gives every section its
     * default model.
     */
    private var rawJson: JSONObject? = JSONObject()

    init {
        // If the placement key exists but its value is not an object, optJSONObject returns null
        // and all three sections fall back to defaults.
        if (json != null && json.has(placement)) {
            rawJson = json.optJSONObject(placement)
        }
        parseAllConfigs()
    }

    fun parseObjConfig() {
        val objJson = rawJson?.optJSONObject("obj")
        // A missing or non-object "obj" entry yields a fresh default model, so the field is never
        // left unassigned; data and wv follow the same rule.
        obj = objJson?.let {
            gson.fromJson(it.toString(), RefGenericConfigAdNetworksDetails::class.java)
        } ?: RefGenericConfigAdNetworksDetails()
    }

    fun parseDataConfig() {
        val dataJson = rawJson?.optJSONObject("data")
        data = dataJson?.let {
            gson.fromJson(it.toString(), RefStringConfigAdNetworksDetails::class.java)
        } ?: RefStringConfigAdNetworksDetails()
    }

    fun parseAllConfigs() {
        parseObjConfig()
        parseDataConfig()
        parseWebViewConfig()
    }

    fun parseWebViewConfig() {
        val wvJson = rawJson?.optJSONObject("wv")
        wv = wvJson?.let {
            gson.fromJson(it.toString(), RefGenericConfigAdNetworksDetails::class.java)
        } ?: RefGenericConfigAdNetworksDetails()
    }
}
