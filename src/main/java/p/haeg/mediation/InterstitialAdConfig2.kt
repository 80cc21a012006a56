package p.haeg.mediation

import org.json.JSONObject

internal class InterstitialAdConfig2(obj: JSONObject) :
    AdConfig2(jsonObj = obj, priKey = "interstitial") {

}
