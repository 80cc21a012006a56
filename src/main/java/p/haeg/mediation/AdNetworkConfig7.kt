/*
 * Parses one named section of a JSON config into four detail objects. The init block picks the
 * sub-object under key when jsonObject has it. parseAll then fills obj, wv, data and internalData
 * with Gson from the "obj", "wv", "data" and "in_data" children. A missing section or child yields
 * a default-constructed instance, so every lateinit field is set once construction ends.
 */
package p.haeg.mediation

import com.appharbr.sdk.configuration.model.adnetworks.RefGenericConfigAdNetworksDetails
import com.appharbr.sdk.configuration.model.adnetworks.RefStringConfigAdNetworksDetails
import com.google.gson.Gson
import com.google.gson.GsonBuilder
import org.json.JSONObject

open class AdNetworkConfig7(jsonObject: JSONObject?, key: String?) : PlayerConfigs(jsonObject, key) {

    lateinit var wv: RefGenericConfigAdNetworksDetails
    lateinit var obj: RefGenericConfigAdNetworksDetails
    lateinit var data: RefStringConfigAdNetworksDetails
    lateinit var internalData: RefStringConfigAdNetworksDetails

    /**
     * Starts as an empty object, so a missing key leaves every parse on its default. A key whose
     * value is not an object makes optJSONObject return null, with the same result.
     */
    var json: JSONObject? = JSONObject()
        private set
    val gson: Gson = GsonBuilder().create()

    /**
     * json and gson are declared above this block, so both are ready when parseAll runs.
     */
    init {
        if (jsonObject?.has(key) == true) {
            json = jsonObject.optJSONObject(key)
        }
        parseAll()
    }


    open fun parseAll() {
        parseObj()
        parseWebView()
        parseData()
        parseInData()
    }

    fun parseData() {
        this.data = json?.optJSONObject("data")?.let {
            gson.fromJson(it.toString(), RefStringConfigAdNetworksDetails::class.java)
        } ?: RefStringConfigAdNetworksDetails()
    }

    fun parseInData() {
        this.internalData = json?.optJSONObject("in_data")?.let {
            gson.fromJson(it.toString(), RefStringConfigAdNetworksDetails::class.java)
        } ?: RefStringConfigAdNetworksDetails()
    }

    fun parseObj() {
        this.obj = json?.optJSONObject("obj")?.let {
            gson.fromJson(it.toString(), RefGenericConfigAdNetworksDetails::class.java)
        } ?: RefGenericConfigAdNetworksDetails()
    }

    fun parseWebView() {
        this.wv = json?.optJSONObject("wv")?.let {
            gson.fromJson(it.toString(), RefGenericConfigAdNetworksDetails::class.java)
        } ?: RefGenericConfigAdNetworksDetails()
    }
}
