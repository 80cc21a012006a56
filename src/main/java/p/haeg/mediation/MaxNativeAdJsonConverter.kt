/*
 * Turns an AppLovin MAX native ad into JSON. It can build a new object from the ad's native assets
 * and its network, placement and revenue fields. Or it can take JSON already held in an
 * AdDataHolder and make sure it has an ortb_response.value.native path.
 */
package p.haeg.mediation

import com.applovin.mediation.MaxAd
import org.json.JSONObject

class MaxNativeAdJsonConverter : NativeAdExtractor {

    /**
     * Input that is not a MaxAd yields an empty object; null field values are left out of the
     * result.
     */
    override fun toJson(nativeAd: Any): JSONObject {
        val ad = (nativeAd as? MaxAd)
        return JSONObject().apply {
            if (ad != null) {
                ad.nativeAd?.let {
                    it.icon?.let { icon -> put("icon", icon.uri?.toString()) }
                    put("advertiser", it.advertiser)
                    put("body", it.body)
                    put("callToActionText", it.callToAction)
                    put("mediaContentAspectRatio", it.mediaContentAspectRatio)
                    put("title", it.title)
                }
                put("dspName", ad.dspName)
                put("dspId", ad.dspId)
                put("networkName", ad.networkName)
                put("networkPlacement", ad.networkPlacement)
                put("placement", ad.placement)
                put("revenue", ad.revenue)
                put("revenuePrecision", ad.revenuePrecision)
                put("adReviewCreativeId", ad.adReviewCreativeId)
                // Formatted as width by height, e.g. 320 and 50 give "320x50".
                put("size", "${ad.size.width}x${ad.size.height}")
            }
        }

    }

    /**
     * Returns null when there is no holder or its data is not a JSONObject; otherwise the same
     * object, which may be changed in place.
     */
    override fun toJson(
        nativeAd: Any,
        refResult: AdDataHolder<*>?
    ): JSONObject? =
        (refResult?.data as? JSONObject)?.let { ensureNativeNode(it) }

    /**
     * Keys that exist are descended into, and a missing one that is not the last is skipped. If
     * "native" is missing at the end, the current "value" object is wrapped as native, e.g.
     * {"ortb_response":{"value":{"a":1}}} becomes {"ortb_response":{"value":{"native":{"a":1}}}}.
     * A missing ortb_response makes getJSONObject throw, and the catch returns obj unchanged.
     */
    private fun ensureNativeNode(obj: JSONObject): JSONObject {
        try {
            val path = "ortb_response.value.native"
            val keys = path.split(".")
            var currentNode: JSONObject = obj

            keys.forEachIndexed { index, key ->
                if (currentNode.has(key)) {
                    currentNode = currentNode.getJSONObject(key)
                } else if (index == keys.lastIndex) {
                    val topParent = obj.getJSONObject(keys[0])
                    topParent.put(keys[1], JSONObject().put(keys[2], currentNode))
                    return obj
                }
            }

            return obj
        } catch (e: Exception) {
            Logger2.log(e)
            return obj
        }
    }
}
