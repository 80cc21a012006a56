/*
 * Holds two sets of generic ad network details read from the "obj" and "m_obj" entries of the
 * config JSON. It runs the base parsing first, and neither property is null once parsing has run.
 */
package p.haeg.mediation

import com.appharbr.sdk.configuration.model.adnetworks.RefGenericConfigAdNetworksDetails
import org.json.JSONObject

/**
 * Ad network configuration with two sets of generic details.
 *
 * @property primaryDetails Details parsed from the "obj" entry
 * @property secondaryDetails Details parsed from the "m_obj" entry
 */
open class AdNetworkConfig9(
    jsonObject: JSONObject?,
    format: String
) : AdConfigBase(jsonObject, format) {

    // lateinit: an initializer would run after the base constructor's parsing and clear them
    lateinit var primaryDetails: RefGenericConfigAdNetworksDetails
        private set
    lateinit var secondaryDetails: RefGenericConfigAdNetworksDetails
        private set

    override fun parseConfigs() {
        // The base parsing runs before either entry is read.
        super.parseConfigs()
        loadPrimaryDetails()
        loadSecondaryDetails()
    }

    private fun loadSecondaryDetails() {
        // An absent "m_obj" entry, or one that parses to null, gives a default instance instead of
        // null.
        secondaryDetails = configJson.optJSONObject("m_obj")?.let {
            gson.fromJson(it.toString(), RefGenericConfigAdNetworksDetails::class.java)
        } ?: RefGenericConfigAdNetworksDetails()
    }

    private fun loadPrimaryDetails() {
        primaryDetails = configJson.optJSONObject("obj")?.let {
            gson.fromJson(it.toString(), RefGenericConfigAdNetworksDetails::class.java)
        } ?: RefGenericConfigAdNetworksDetails()
    }
}
