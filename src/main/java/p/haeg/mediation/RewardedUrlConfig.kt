/*
 * Adds a "urls" section to rewarded config parsing, defaulting to an empty model when it is
 * absent.
 */
package p.haeg.mediation

import com.appharbr.sdk.configuration.model.adnetworks.RefGenericConfigAdNetworksDetails
import org.json.JSONObject

class RewardedUrlConfig(json: JSONObject?) : AdNetworkConfig(json, "rewarded") {

    lateinit var urls: RefGenericConfigAdNetworksDetails

    override fun parseAll() {
        // Parent sections are parsed first; urls is lateinit and is assigned only once parseAll
        // has run.
        super.parseAll()
        loadUrls()
    }

    fun loadUrls() {
        val urlsJson = json?.optJSONObject("urls")
        urls = urlsJson?.let {
            gson.fromJson(it.toString(), RefGenericConfigAdNetworksDetails::class.java)
        } ?: RefGenericConfigAdNetworksDetails()
    }
}
