/*
 * Turns a Google Mobile Ads NativeAd into a flat JSONObject of its text fields and icon and image
 * URIs. The two-argument form instead returns data already held by an AdDataHolder.
 */
package p.haeg.mediation

import com.google.android.gms.ads.nativead.NativeAd
import org.json.JSONObject

internal class NativeAdJsonExtractor2 : NativeAdExtractor {

    override fun toJson(nativeAd: Any): JSONObject? {
        return when {
            // The class-presence check runs first, so the NativeAd type test only happens when the
            // SDK class is available; any other object yields null.
            AdUtils.isClassPresentCached("com.google.android.gms.ads.nativead.NativeAd") && nativeAd is NativeAd -> nativeAdToJson(nativeAd)
            else -> null
        }
    }

    private fun nativeAdToJson(ad: NativeAd): JSONObject? {
        return try {
            JSONObject().apply {
                put("icon", ad.icon?.uri)
                put("advertiser", ad.advertiser)
                put("body", ad.body)
                put("callToActionText", ad.callToAction)
                put("headline", ad.headline)
                put("price", ad.price)
                put("starRating", ad.starRating)
                put("store", ad.store)
                // Images are keyed by position, so two images become keys "0" and "1"; null fields
                // are dropped, since put with a null value removes the key.
                ad.images.forEachIndexed { index, image ->
                    put(index.toString(), image.uri)
                }
            }
        } catch (e: Exception) {
            Logger2.logError(e)
            null
        }
    }

    override fun toJson(adView: Any, adDataHolder: AdDataHolder<*>?): JSONObject? {
        // Null when the holder is null or its data is not a JSONObject.
        return adDataHolder?.data as? JSONObject
    }

}
