/*
 * Turns a BidMachine native ad into a JSON object with its text fields, video flag and asset URLs.
 */
package p.haeg.mediation

import io.bidmachine.ImageData
import io.bidmachine.nativead.NativeAd
import org.json.JSONException
import org.json.JSONObject

class BidMachineNativeAdJson : NativeAdExtractor {

    @Throws(JSONException::class)
    override fun toJson(ad: Any): JSONObject? {
        // Checked before the NativeAd type test, because testing against a class missing at
        // runtime would throw.
        if (!AdUtils.isClassPresentCached("io.bidmachine.nativead.NativeAd")) {
            return null
        }
        return if (ad is NativeAd) {
            JSONObject().apply {
                put("title", ad.title)
                put("description", ad.description)
                put("action", ad.callToAction)
                put("has_video", ad.hasVideo())
                // Icon and image keys are added only when a remote URL exists.
                ad.icon?.remoteUrl?.let { iconUrl ->
                    put("icon", iconUrl)
                }
                ad.mainImage?.remoteUrl?.let { imageUrl ->
                    put("image", imageUrl)
                }
            }
        } else {
            null
        }
    }

    override fun toJson(nativeAd: Any, container: AdDataHolder<*>?): JSONObject? {
        // Returns the holder's data only when it is already a JSONObject, and null otherwise.
        return container?.data as? JSONObject
    }
}
