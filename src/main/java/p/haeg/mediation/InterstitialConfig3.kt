/*
 * Adds a Gson-parsed "urls" details object to the interstitial network config.
 */
package p.haeg.mediation

import com.appharbr.sdk.configuration.model.adnetworks.RefGenericConfigAdNetworksDetails
import org.json.JSONObject

class InterstitialConfig3(jsonObj: JSONObject?) : AdNetworkConfig(jsonObj, "interstitial") {

    internal lateinit var urls: RefGenericConfigAdNetworksDetails
    override fun parseAll() {
        super.parseAll()
        loadUrls()
    }
    fun loadUrls() {
        val urlsObj = json?.optJSONObject("urls")
        val intUrls = urlsObj?.let {
            gson.fromJson<RefGenericConfigAdNetworksDetails?>(
                urlsObj.toString(),
                RefGenericConfigAdNetworksDetails::class.java
            )
        }
        // If json or its "urls" entry is absent, or Gson yields null, a default instance is used,
        // so the lateinit urls is set whenever loadUrls has run.
        urls = intUrls ?: RefGenericConfigAdNetworksDetails()
    }
}
