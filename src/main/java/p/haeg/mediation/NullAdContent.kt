/*
 * Converts a PAGNativeAd into JSON with its icon URL, description, title, button text and media
 * type name. The second overload instead returns the JSON already held by an AdDataHolder.
 */
package p.haeg.mediation

import com.bytedance.sdk.openadsdk.api.nativeAd.PAGNativeAd
import com.bytedance.sdk.openadsdk.api.nativeAd.PAGNativeAdData
import org.json.JSONException
import org.json.JSONObject

class NullAdContent : NativeAdExtractor {
    @Throws(JSONException::class)
    override fun toJson(nativeAd: Any): JSONObject? {
        // Any other type, or an ad without native data, gives null.
        val pangleNativeAd = nativeAd as? PAGNativeAd ?: return null

        val nativeAdData: PAGNativeAdData? = pangleNativeAd.nativeAdData

        nativeAdData?.let {
            val nativeAdJson = JSONObject().apply {
                put("icon", it.icon.imageUrl)
                put("description", it.description)
                put("title", it.title)
                put("buttonText", it.buttonText)
                put("mediaType", it.mediaType.name)
            }
            return nativeAdJson
        }
        return null
    }

    override fun toJson(
        nativeAd: Any,
        adDataHolder: AdDataHolder<*>?
    ): JSONObject? {
        // Ignores nativeAd. It returns the holder's data only when that data is a JSONObject, and
        // a null holder or another type gives null.
        return adDataHolder?.getData() as? JSONObject
    }
}
