/*
 * Extends the "interstitial" network config by parsing "a_data" through gson, or using an empty
 * details object when that key is absent.
 */
package p.haeg.mediation

import com.appharbr.sdk.configuration.model.adnetworks.RefStringConfigAdNetworksDetails
import org.json.JSONObject

class InterstitialConfig5(obj: JSONObject?) : AdNetworkConfig7(obj, "interstitial") {
    /**
     * Set only by parseAll; reading it earlier throws.
     */
    lateinit var additionalData: RefStringConfigAdNetworksDetails

    override fun parseAll() {
        super.parseAll()
        parseAdditionalData()
    }

    private fun parseAdditionalData() {
        additionalData = json?.optJSONObject("a_data")?.let { additionalDataObj ->
            gson.fromJson(additionalDataObj.toString(), RefStringConfigAdNetworksDetails::class.java)
        } ?: RefStringConfigAdNetworksDetails()
    }
}
