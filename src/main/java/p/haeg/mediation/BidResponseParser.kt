/*
 * Reads a Prebid bid response taken from an ad view and walks its seat bids for the bid whose
 * impid matches a given id. It stores that bid's crid in rawData and hands its adm markup to
 * parseResponse.
 */
package p.haeg.mediation

import org.json.JSONArray
import org.json.JSONException
import org.json.JSONObject
import java.lang.ref.WeakReference

abstract class BidResponseParser(params: AdNetworkParams) :
    PrebidAdNetworkData(params) {

    @Throws(JSONException::class)
    fun parseBidFromAdView(adView: WeakReference<Any>, uuid: String) {
        // Skips all parsing when the Prebid rendering networking class is not on the classpath.
        if (!AdUtils.isClassPresentCached("org.prebid.mobile.rendering.networking.BaseNetworkTask")) return

        // Only parse when the type is still unknown or no data was stored yet
        if (dataType != AdMarkupType2.UNKNOWN && rawData.isNotBlank()) return

        val response = getBaseNetworkResponse(adView)
        if (response != null) {
            val json = JSONObject(response)
            handleSeatBids(json, uuid)
        }
    }

    fun handleSeatBids(json: JSONObject, impId: String) {
        val seatBid = json.optJSONArray("seatbid") ?: return
        for (i in 0 until seatBid.length()) {
            // Stops at the first match, because findBidByImpId has already stored that bid's data.
            val bid = seatBid.optJSONObject(i).optJSONArray("bid") ?: return
            findBidByImpId(bid, impId)?.also {
                return
            }
        }
    }

    fun findBidByImpId(bidArray: JSONArray, impId: String): JSONObject? {
        for (i in 0 until bidArray.length()) {
            val bidObject = bidArray.optJSONObject(i)
            // Skips entries that are not objects or whose impid differs; a missing impid reads as
            // an empty string.
            if (bidObject == null || impId != bidObject.optString("impid")) continue
            rawData = bidObject.optString("crid")
            parseResponse(bidObject.optString("adm"))
            return bidObject
        }
        return null
    }
}
