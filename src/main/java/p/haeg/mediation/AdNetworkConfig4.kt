/*
 * Parses one keyed section of a JSON config into three detail objects with Gson: obj and wv of the
 * generic type, and data of the string type. The constructor picks the section, then parseAll
 * fills every lateinit field. Any part that is absent or not a JSON object gets a default
 * instance.
 */
package p.haeg.mediation

import com.appharbr.sdk.configuration.model.adnetworks.RefGenericConfigAdNetworksDetails
import com.appharbr.sdk.configuration.model.adnetworks.RefStringConfigAdNetworksDetails
import com.google.gson.Gson
import com.google.gson.GsonBuilder
import org.json.JSONObject

open class AdNetworkConfig4(jsonObject: JSONObject?, key: String?) : PlayerConfigs(jsonObject, key) {

    lateinit var obj: RefGenericConfigAdNetworksDetails
    lateinit var wv: RefGenericConfigAdNetworksDetails
    lateinit var data: RefStringConfigAdNetworksDetails

    /**
     * Declared before init, so gson and json already exist when parseAll runs from it.
     */
    val gson: Gson = GsonBuilder().create()
    var json: JSONObject? = JSONObject()

    init {
        if (jsonObject?.has(key) == true) {
            // If the value under key is not a JSON object, json becomes null and all three fields
            // get defaults.
            json = jsonObject.optJSONObject(key)
        }
        parseAll()
    }

    private fun parseData() {
        val node = json?.optJSONObject("data")
        data = node?.let {
            gson.fromJson(it.toString(), RefStringConfigAdNetworksDetails::class.java)
        } ?: RefStringConfigAdNetworksDetails()
    }

    private fun parseObj() {
        val node = json?.optJSONObject("obj")
        obj = node?.let {
            gson.fromJson(it.toString(), RefGenericConfigAdNetworksDetails::class.java)
        } ?: RefGenericConfigAdNetworksDetails()
    }

    open fun parseAll() {
        parseObj()
        parseWv()
        parseData()
    }


    private fun parseWv() {
        val node = json?.optJSONObject("wv")
        wv = node?.let {
            gson.fromJson(it.toString(), RefGenericConfigAdNetworksDetails::class.java)
        } ?: RefGenericConfigAdNetworksDetails()
    }
}
