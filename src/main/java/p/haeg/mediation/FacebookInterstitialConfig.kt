package p.haeg.mediation

import com.appharbr.sdk.configuration.model.adnetworks.RefGenericConfigAdNetworksDetails
import org.json.JSONObject

/**
 * The Facebook interstitial settings: where to find the InterstitialAd object ("obj") and its
 * WebView ("wv") under the network JSON's "interstitial" section.
 */
class FacebookInterstitialConfig(json: JSONObject?) : AdConfig(json, "interstitial") {
    val interstitialAdDetails: RefGenericConfigAdNetworksDetails
        get() = getObjConfig()
}
