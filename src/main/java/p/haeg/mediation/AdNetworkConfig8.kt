/*
 * Reads one topic's section from a config object and turns its obj, wv and data sub-objects into
 * detail models through Gson during construction. A missing section gives a default-constructed
 * model, so all three lateinit fields hold a value once construction finishes normally.
 */
package p.haeg.mediation

import com.appharbr.sdk.configuration.model.adnetworks.RefGenericConfigAdNetworksDetails
import com.appharbr.sdk.configuration.model.adnetworks.RefStringConfigAdNetworksDetails
import com.google.gson.Gson
import com.google.gson.GsonBuilder
import org.json.JSONObject

open class AdNetworkConfig8 constructor(
    originalObject: JSONObject?,
    topic: String?
) : PlayerConfigs(originalObject, topic) {
    /**
     * Declared before the init block, so it is already built when init calls parseAll.
     */
    val gson: Gson = GsonBuilder().create()
    var json: JSONObject?
    lateinit var obj: RefGenericConfigAdNetworksDetails
    lateinit var wv: RefGenericConfigAdNetworksDetails
    lateinit var data: RefStringConfigAdNetworksDetails
    val wvDetails get() = wv

    fun getDataDetails() = data

    init {
        // With no source object or no such topic, an empty object is used. If the topic exists but
        // is not an object, optJSONObject gives null and every parse falls back to defaults.
        json = if (originalObject != null
            && originalObject.has(topic)
        ) originalObject.optJSONObject(topic) else JSONObject()
        parseAll()
    }

    open fun parseAll() {
        parseObj()
        parseWv()
        parseData()
    }

    private fun parseObj() {
        val obj = json?.optJSONObject("obj")?.let {
            gson.fromJson(it.toString(), RefGenericConfigAdNetworksDetails::class.java)
        }
        this.obj = obj ?: RefGenericConfigAdNetworksDetails()
    }

    private fun parseWv() {
        val wv = json?.optJSONObject("wv")?.let {
            gson.fromJson(it.toString(), RefGenericConfigAdNetworksDetails::class.java)
        }
        this.wv = wv ?: RefGenericConfigAdNetworksDetails()
    }

    private fun parseData() {
        val data = json?.optJSONObject("data")?.let {
            gson.fromJson(it.toString(), RefStringConfigAdNetworksDetails::class.java)
        }
        this.data = data ?: RefStringConfigAdNetworksDetails()
    }
}
