/*
 * Parses the rewarded interstitial section of an ad network config JSON into typed details with
 * gson. The constructor narrows rootJson to the section under the format key when present, then
 * parseAll fills the tag, generic and two poller details. A missing object falls back to a default
 * instance. So each lateinit field holds a value once construction ends without an exception.
 */
package p.haeg.mediation

import com.appharbr.sdk.configuration.model.adnetworks.RefDynamicPollerConfigAdNetworksDetails
import com.appharbr.sdk.configuration.model.adnetworks.RefGenericConfigAdNetworksDetails
import com.appharbr.sdk.configuration.model.adnetworks.RefJsonConfigAdNetworksDetails
import org.json.JSONObject

open class RewardedInterstitialConfig(json: JSONObject?, reflectionId: AdObjectType) :
    BaseNetworkConfig2(
        reflectionId,
        json,
        FORMAT
) {

    lateinit var exoplayerDynamicPoller: RefDynamicPollerConfigAdNetworksDetails
    lateinit var adDynamicPoller: RefDynamicPollerConfigAdNetworksDetails
    lateinit var genericDetails: RefGenericConfigAdNetworksDetails

    init {
        json?.let {
            // Without the format key, rootJson keeps whatever the base class set up.
            if (json.has(FORMAT)) {
                rootJson = json.optJSONObject(FORMAT)
            }
        }
        // parseAll runs only after rootJson has been narrowed, so each parser reads the format
        // section rather than the whole JSON.
        parseAll()
    }

    final override fun parseAll() {
        super.parseAll()
        parseTagDetails()
        parseGenericDetails()
        parseAdPoller()
        parseEpdpcPoller()
    }

    fun parseAdPoller() {
        // A missing adpc object gives a default poller instead of leaving the lateinit field
        // unset. The epdpc parser below follows the same rule.
        val adPollerObj = rootJson.optJSONObject("adpc")
        if (adPollerObj == null) {
            adDynamicPoller = RefDynamicPollerConfigAdNetworksDetails()
        } else {
            adDynamicPoller = gson.fromJson(
                adPollerObj.toString(),
                RefDynamicPollerConfigAdNetworksDetails::class.java
            )
        }
    }

    fun parseEpdpcPoller() {
        val adPollerObj = rootJson.optJSONObject("epdpc")
        if (adPollerObj == null) {
            exoplayerDynamicPoller = RefDynamicPollerConfigAdNetworksDetails()
        } else {
            exoplayerDynamicPoller = gson.fromJson(
                adPollerObj.toString(),
                RefDynamicPollerConfigAdNetworksDetails::class.java
            )
        }
    }

    fun parseGenericDetails() {
        val obj = rootJson.optJSONObject("obj")
        // Either a missing obj or a null result from gson yields a default instance.
        genericDetails = (if (obj != null) {
            gson.fromJson(obj.toString(), RefGenericConfigAdNetworksDetails::class.java)
        } else null) ?: RefGenericConfigAdNetworksDetails()
    }

    fun parseTagDetails() {
        val obj = rootJson.optJSONObject("tag")
        // The tag section is stored in jsonConfig, which belongs to the base class, not in a field
        // declared here.
        jsonConfig = (if (obj != null) {
            gson.fromJson(obj.toString(), RefJsonConfigAdNetworksDetails::class.java)
        } else null) ?: RefJsonConfigAdNetworksDetails()
    }

    private companion object {
        const val FORMAT = "rewardedinterstitial"
    }
}
