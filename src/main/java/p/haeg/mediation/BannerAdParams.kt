/*
 * Banner settings parsed from JSON, with a mediator details object read from the "m_obj" key added
 * on top of the base parse.
 */
package p.haeg.mediation

import com.appharbr.sdk.configuration.model.adnetworks.RefGenericConfigAdNetworksDetails
import org.json.JSONObject

class BannerAdParams(obj: JSONObject?) : AdNetworkConfig4(obj, "banner") {

    lateinit var mediatorObject: RefGenericConfigAdNetworksDetails

    override fun parseAll() {
        super.parseAll()
        parseMediatorObject()
    }

    fun parseMediatorObject() {
        val mediatorObj = json?.optJSONObject("m_obj")
        // A missing key or null JSON gives a default instance, so mediatorObject is always set
        // once parseAll has run.
        mediatorObject = mediatorObj?.let {
            gson.fromJson(it.toString(),RefGenericConfigAdNetworksDetails::class.java)
        } ?: RefGenericConfigAdNetworksDetails()
    }
}
