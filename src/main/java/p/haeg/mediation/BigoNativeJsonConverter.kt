/*
 * Turns a Bigo native ad into a JSON summary of its text fields, creative type, and icon and video
 * presence. The second overload instead passes through JSON already held in a container.
 */
package p.haeg.mediation

import org.json.JSONObject
import sg.bigo.ads.api.NativeAd

internal class BigoNativeJsonConverter : NativeAdExtractor {

    override fun toJson(ad: Any): JSONObject? {
        // Checked before the is NativeAd test, so the Bigo class is never touched when it isn't
        // present.
        if (!AdUtils.isClassPresentCached("sg.bigo.ads.api.NativeAd")) return null
        if (ad is NativeAd) {
            return JSONObject().apply {
                put("title", ad.title)
                put("description", ad.description)
                put("action", ad.callToAction)
                put("type", ad.creativeType?.name)
                put("advertiser", ad.advertiser)
                put("warning", ad.warning)
                put("hasIcon", ad.hasIcon())
                if (ad.videoController != null) {
                    // The key is added only when a video controller exists; it is never written as
                    // false.
                    put("has_video_controller", true)
                }
            }
        }
        return null
    }

    override fun toJson(nativeAd: Any, container: AdDataHolder<out Any?>?): JSONObject? {
        // Ignores nativeAd and returns null unless the container's data is a JSONObject.
        return container?.data as? JSONObject
    }
}
