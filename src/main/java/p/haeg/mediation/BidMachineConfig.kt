/*
 * Adds a poller config to the inherited network config: parseAll runs the base parsing first, then
 * builds the poller from the same JSON.
 */
package p.haeg.mediation

import com.appharbr.sdk.configuration.model.adnetworks.RefDynamicPollerConfigAdNetworksDetails
import org.json.JSONObject

class BidMachineConfig(json: JSONObject?, triplet: String?) : AdNetworkConfig8(json, triplet) {

    /**
     * getPlayerPoller throws UninitializedPropertyAccessException if it is called before parseAll
     * has run.
     */
    private lateinit var playerPoller: RefDynamicPollerConfigAdNetworksDetails
    public fun getPlayerPoller(): RefDynamicPollerConfigAdNetworksDetails {
        return playerPoller
    }

    override fun parseAll() {
        super.parseAll()
        parsePollerConfig()
    }

    private fun parsePollerConfig() {
        // When the JSON is null or has no "mp_pol" object, a default instance is used, so parseAll
        // always leaves playerPoller set.
        playerPoller = json?.optJSONObject("mp_pol")?.toString()?.let { gson.fromJson(it, RefDynamicPollerConfigAdNetworksDetails::class.java) } ?: RefDynamicPollerConfigAdNetworksDetails()
    }

}
