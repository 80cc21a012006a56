/*
 * Turns a native ad into a JSONObject. The one-argument toJson handles only PrebidNativeAd and
 * returns null for anything else. The two-argument form ignores the ad and returns the holder's
 * data only if it is already a JSONObject.
 */
package p.haeg.mediation

import org.json.JSONObject
import org.prebid.mobile.NativeImage
import org.prebid.mobile.PrebidNativeAd

internal class NativeAdJsonMapper : NativeAdExtractor {

    override fun toJson(nativeAd: Any): JSONObject? {
        return when (nativeAd) {
            is PrebidNativeAd -> nativeAd.toJson()
            else -> null
        }
    }

    fun PrebidNativeAd.toJson(): JSONObject? {
        return try {
            JSONObject().apply {
                put("icon", this@toJson.iconUrl)
                put("title", this@toJson.title)
                put("body", this@toJson.sponsoredBy)
                put("callToActionText", this@toJson.callToAction)
                put("description", this@toJson.description)
                put("imageUrl", this@toJson.imageUrl)
                val images: List<NativeImage> = this@toJson.images
                // Each image URL is stored under its list index as the key, "0", "1" and so on,
                // beside the named fields; any exception drops the whole object, which is logged
                // and returned as null.
                for (i in images.indices) {
                    put(i.toString(), images[i].url)
                }
            }
        } catch (exception: Exception) {
            Logger2.logError(exception)
            null
        }
    }

    override fun toJson(nativeAd: Any, adContainer: AdDataHolder<*>?): JSONObject? = when (val data = adContainer?.data) {
        is JSONObject -> data
        else -> null
    }
}
