/*
 * Reads one keyed section of a JSON configuration and turns its "obj" and "data" objects into
 * config detail models with Gson. Default models are used whenever a part is missing. The
 * constructor extracts the section first and then calls parseConfigs, which subclasses may extend.
 */
package p.haeg.mediation

import com.appharbr.sdk.configuration.model.adnetworks.RefGenericConfigAdNetworksDetails
import com.appharbr.sdk.configuration.model.adnetworks.RefStringConfigAdNetworksDetails
import com.google.gson.Gson
import com.google.gson.GsonBuilder
import org.json.JSONObject

open class JsonConfig(json: JSONObject?, key: String?) : PlayerConfigs(json, key) {

    lateinit var obj: RefGenericConfigAdNetworksDetails
    lateinit var data: RefStringConfigAdNetworksDetails

    /**
     * Declared above the init block so it is initialized before parseConfigs uses it. Moving it
     * below init would leave it null during parsing.
     */
    val gson: Gson = GsonBuilder()
        .create()

    var configJson: JSONObject? = JSONObject()

    init {
        // A null json, a missing key, or a key whose value is not a JSON object all leave
        // configJson null. Both parsers then fall back to default models.
        configJson = json?.let {
            if (it.has(key)) {
                it.optJSONObject(key)
            } else {
                null
            }
        }
        // parseConfigs is open and is called from the constructor, so an override runs before the
        // subclass's own properties are initialized.
        parseConfigs()
    }

    open fun parseConfigs() {
        parseGenericConfig()
        parseStringConfig()
    }

    fun parseGenericConfig() {
        // The run branch covers both a null section and a section without an "obj" object, so obj
        // is set in either case.
        configJson?.optJSONObject("obj")?.let {
            obj = gson.fromJson(it.toString(), RefGenericConfigAdNetworksDetails::class.java)
        } ?: run {
            obj = RefGenericConfigAdNetworksDetails()
        }
    }

    fun parseStringConfig() {
        configJson?.optJSONObject("data")?.let {
            data = gson.fromJson(it.toString(), RefStringConfigAdNetworksDetails::class.java)
        } ?: run {
            data = RefStringConfigAdNetworksDetails()
        }
    }
}
