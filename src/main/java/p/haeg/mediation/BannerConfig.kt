/*
 * Builds the banner ad configuration from a JSON tree. The superclass first reads the player
 * settings under "banner". This class then takes the same "banner" object and turns its "data",
 * "crid" and "wv" sub-objects into config models with Gson. Each model falls back to a default
 * instance when its part is absent, so all three are set once construction ends.
 */
package p.haeg.mediation

import com.appharbr.sdk.configuration.model.adnetworks.RefGenericConfigAdNetworksDetails
import com.appharbr.sdk.configuration.model.adnetworks.RefJsonConfigAdNetworksDetails
import com.google.gson.Gson
import com.google.gson.GsonBuilder
import org.json.JSONObject

class BannerConfig(jsonObject: JSONObject?) : PlayerConfigs(jsonObject, "banner") {
    private val gson: Gson = GsonBuilder().create()
    private var json: JSONObject? = JSONObject()
    lateinit var data: RefJsonConfigAdNetworksDetails
    lateinit var creativeId: RefJsonConfigAdNetworksDetails
    lateinit var webView: RefGenericConfigAdNetworksDetails

    /**
     * Runs after gson and json are initialised because they are declared above it; placed higher,
     * loadConfigs would read them before they are set.
     */
    init {
        jsonObject?.takeIf { it.has(adFormat) }?.let {
            json = it.optJSONObject(adFormat)
        }
        loadConfigs()
    }

    private fun loadDataConfig() {
        data = json?.optJSONObject("data")?.let { dataPart ->
            gson.fromJson(dataPart.toString(), RefJsonConfigAdNetworksDetails::class.java)
        } ?: RefJsonConfigAdNetworksDetails()
    }

    private fun loadCreativeIdConfig() {
        creativeId = json?.optJSONObject("crid")?.let { criridPart ->
            gson.fromJson(
                criridPart.toString(),
                RefJsonConfigAdNetworksDetails::class.java
            )
        } ?: RefJsonConfigAdNetworksDetails()
    }

    private fun loadWebViewConfig() {
        webView = json?.optJSONObject("wv")?.let { webViewPart ->
            gson.fromJson(webViewPart.toString(), RefGenericConfigAdNetworksDetails::class.java)
        } ?: RefGenericConfigAdNetworksDetails()
    }

    private fun loadConfigs() {
        loadDataConfig()
        loadCreativeIdConfig()
        loadWebViewConfig()
    }
}
