/*
 * Reads one keyed section of a JSON config and turns five named sub-objects into typed detail
 * objects with Gson. Construction picks json for the key, then parseAll fills each lateinit
 * property. Every parser falls back to an empty default when its sub-object is missing or not an
 * object, so all five are set after construction. parseAll is open and called from init, so an
 * override runs before the subclass's own fields are initialised.
 */
package p.haeg.mediation

import com.appharbr.sdk.configuration.model.adnetworks.RefGenericConfigAdNetworksDetails
import com.appharbr.sdk.configuration.model.adnetworks.RefStringConfigAdNetworksDetails
import com.google.gson.Gson
import com.google.gson.GsonBuilder
import org.json.JSONObject

open class AdNetworkConfig(jsonObject: JSONObject?, key: String?) :
    PlayerConfigs(jsonObject = jsonObject, adFormat = key) {

    /**
     * Declared above the init block because initialisers run in textual order. Placed below it,
     * gson would still be null when parseAll runs.
     */
    val gson: Gson = GsonBuilder().create()

    lateinit var maxObject: RefGenericConfigAdNetworksDetails
        private set
    lateinit var googleObject: RefGenericConfigAdNetworksDetails
        private set
    lateinit var data: RefStringConfigAdNetworksDetails
        private set
    lateinit var dataTarget: RefStringConfigAdNetworksDetails
        private set
    lateinit var creativeId: RefStringConfigAdNetworksDetails
        private set

    var json : JSONObject? = null
        private set

    init {
        if (jsonObject != null && jsonObject.has(key)) {
            json = jsonObject.optJSONObject(key)
        } else if (json == null){
            json = JSONObject()
        }
        parseAll()
    }

    private fun parseCreativeId() {
        // Gson round-trips the sub-object through its string form. For example, a config without
        // "crid" yields an empty RefStringConfigAdNetworksDetails.
        val optJSONObject1 = json?.optJSONObject("crid")
        this.creativeId =
            optJSONObject1?.let { gson.fromJson(it.toString(), RefStringConfigAdNetworksDetails::class.java) }
                ?: RefStringConfigAdNetworksDetails()
    }

    private fun parseData() {
        val optJSONObject1 = json?.optJSONObject("data")
        this.data =
            optJSONObject1?.let { gson.fromJson(it.toString(), RefStringConfigAdNetworksDetails::class.java) }
                ?: RefStringConfigAdNetworksDetails()
    }

    private fun parseDataTarget() {
        val optJSONObject1 = json?.optJSONObject("data_target")
        this.dataTarget =
            optJSONObject1?.let { gson.fromJson(it.toString(), RefStringConfigAdNetworksDetails::class.java) }
                ?: RefStringConfigAdNetworksDetails()
    }

    private fun parseGoogleObject() {
        val optJSONObject1 = json?.optJSONObject("g_obj")
        this.googleObject =
            optJSONObject1?.let { gson.fromJson(it.toString(), RefGenericConfigAdNetworksDetails::class.java) }
                ?: RefGenericConfigAdNetworksDetails()
    }

    private fun parseMaxObject() {
        val optJSONObject1 = json?.optJSONObject("max_obj")
        this.maxObject =
            optJSONObject1?.let { gson.fromJson(it.toString(), RefGenericConfigAdNetworksDetails::class.java) }
                ?: RefGenericConfigAdNetworksDetails()
    }

    /**
     * An override that skips these calls and does not set the properties itself leaves them
     * uninitialised, and reading them then throws.
     */
    open fun parseAll() {
        parseMaxObject()
        parseGoogleObject()
        parseData()
        parseDataTarget()
        parseCreativeId()
    }

}
