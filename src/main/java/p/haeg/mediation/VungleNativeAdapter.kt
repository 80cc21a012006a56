/*
 * Turns a Vungle NativeAd into JSON with its text fields and star rating, or returns JSON already
 * kept in an ad data holder.
 */
package p.haeg.mediation

import com.vungle.ads.NativeAd
import org.json.JSONObject

class VungleNativeAdapter : NativeAdExtractor {

    override fun toJson(nativeAd: Any): JSONObject? {
        val isNativeAdAvailable = AdUtils.isClassPresentCached("com.vungle.ads.NativeAd")
        // Without the Vungle NativeAd class, null is returned before any cast.
        if (isNativeAdAvailable.not()) return null
        // A non-NativeAd argument yields an empty JSON object.
        val json = JSONObject()
        (nativeAd as? NativeAd)?.also { ad ->
            json.put("description", ad.adBodyText)
            json.put("title", ad.adTitle)
            json.put("action_text", ad.adCallToActionText)
            json.put("ad_start_rating", ad.adStarRating)
            json.put("sponsored_text", ad.adSponsoredText)
        }
        return json
    }

    override fun toJson(nativeAd: Any, adDataHolder: AdDataHolder<*>?): JSONObject? {
        return adDataHolder?.data as? JSONObject
    }
}
