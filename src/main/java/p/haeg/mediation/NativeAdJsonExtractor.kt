/*
 * Turns a com.my.target NativeAd into a flat JSONObject of its banner's text fields, video flag
 * and image URLs. Anything else, or a NativeAd without a banner, gives an empty object. The second
 * overload ignores the ad and returns whatever JSONObject the data holder already carries.
 */
package p.haeg.mediation

import com.my.target.common.models.ImageData
import com.my.target.nativeads.NativeAd
import com.my.target.nativeads.banners.NativePromoBanner
import org.json.JSONObject

class NativeAdJsonExtractor : NativeAdExtractor {

    override fun toJson(nativeAd: Any): JSONObject {
        val nativeAdJson = JSONObject()

        // Non-NativeAd input, or a null banner, falls through and returns the empty object.
        if (nativeAd is NativeAd) {
            nativeAd.banner?.let { nativePromoBanner: NativePromoBanner ->
                nativeAdJson.apply {
                    // org.json's put with a null value removes the key rather than storing null,
                    // so missing text fields are simply absent.
                    put("description", nativePromoBanner.description)
                    put("category", nativePromoBanner.category)
                    put("domain", nativePromoBanner.domain)
                    put("action_text", nativePromoBanner.ctaText)
                    put("title", nativePromoBanner.title)
                    put("has_video", nativePromoBanner.hasVideo())
                }

                val icon: ImageData? = nativePromoBanner.icon
                // Null or blank URLs are skipped, so "icon" and "image" appear only with a usable
                // address.
                icon?.url?.takeIf { it.isNullOrBlank().not() }?.let { url ->
                    nativeAdJson.put("icon", url)
                }

                val image: ImageData? = nativePromoBanner.image
                image?.url?.takeIf { it.isNullOrBlank().not() }?.let { url ->
                    nativeAdJson.put("image", url)
                }
            }
        }
        return nativeAdJson
    }

    override fun toJson(nativeAd: Any, adDataHolder: AdDataHolder<*>?): JSONObject? {
        // Returns null when the holder is null or its data is not a JSONObject.
        return adDataHolder?.data as? JSONObject
    }

}
