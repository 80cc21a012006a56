/*
 * Configuration from an optional JSON object, passed to AdConfig with the "interstitial" label.
 */
package p.haeg.mediation

import org.json.JSONObject

class InterstitialAdConfig2(obj: JSONObject?) :
    AdConfig(obj, "interstitial") {

}
