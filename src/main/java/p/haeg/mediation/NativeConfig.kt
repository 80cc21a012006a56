/*
 * Config for the native topic that adds a landing page model, parsed from l_page, to what the
 * parent reads; a missing l_page gives a default model.
 */
package p.haeg.mediation

import com.appharbr.sdk.configuration.model.adnetworks.RefGenericConfigAdNetworksDetails
import org.json.JSONObject

internal class NativeConfig(originalObject: JSONObject?) :
    AdNetworkConfig4(originalObject, "native") {

    lateinit var landingPage: RefGenericConfigAdNetworksDetails

    override fun parseAll() {
        super.parseAll()
        parseLandingPage()
    }

    private fun parseLandingPage() {
        val page = json?.optJSONObject("l_page")?.let {
            gson.fromJson(it.toString(), RefGenericConfigAdNetworksDetails::class.java)
        }
        landingPage = page ?: RefGenericConfigAdNetworksDetails()
    }
}
