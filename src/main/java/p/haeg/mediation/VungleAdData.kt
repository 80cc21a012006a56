/*
 * Extracts creative details from a loaded Vungle ad and exposes them through the BaseAdData
 * overrides. setRef is the entry point: it reads the creative id and reaches the internal
 * AdPayload by reflection. It then classifies the ad as video or normal from its template
 * replacements. Video ads get landing data from buildLandingData, native ads get title and body
 * data from buildNativeData, and other formats get decoded HTML from loadHtml. clear drops html,
 * data and payload.
 */
package p.haeg.mediation

import com.appharbr.sdk.engine.adformat.AdFormat
import com.vungle.ads.BaseAd
import com.vungle.ads.NativeAd
import com.vungle.ads.internal.AdInternal
import com.vungle.ads.internal.model.AdPayload
import java.lang.ref.WeakReference
import org.json.JSONArray
import org.json.JSONObject

class VungleAdData(val adFormat: AdFormat) : BaseAdData<Any>() {

    /**
     * Stays blank until setRef reads a non-blank id. Once it is set, later setRef calls do
     * nothing; if the id read is empty, the next call tries again.
     */
    var creativeId = ""

    override fun getVersion() = creativeId

    var html: String? = null

    /**
     * getSessionId returns the decoded creative HTML that loadHtml stores.
     */
    override fun getSessionId() = html

    var adUnitId: String? = null

    var adType = AdContentType.UNKNOWN

    override fun getType() = adType

    var payload: AdPayload? = null

    private var data: JSONObject? = null


    override fun getData(): JSONObject? = data

    /**
     * Maps the ad format to its JSON config type; any format not listed gives null.
     */
    override fun getJsonConfig(): AdFormatType? {
        return when (adFormat) {
            AdFormat.NATIVE -> AdFormatType.NATIVE_AD
            AdFormat.INTERSTITIAL -> AdFormatType.INTERSTITIAL_AD_JSON
            AdFormat.REWARDED -> AdFormatType.REWARDED_AD_JSON
            else -> null
        }
    }

    fun isVideo(): Boolean = adType == AdContentType.VIDEO

    override fun clear() {
        html = null
        data = null
        payload = null
    }

    override fun onDestroy() {
    }

    override fun setRef(ad: WeakReference<Any?>) {
        if (creativeId.isBlank()) {
            // Without this check, referencing BaseAd when the Vungle SDK is absent would throw
            // NoClassDefFoundError, which the Exception catch below does not handle.
            if (AdUtils.isClassPresentCached("com.vungle.ads.BaseAd")) {
                if (ad.get() != null) {
                    try {
                        val vungleAd = ad.get() as? BaseAd
                        creativeId = vungleAd?.creativeId ?: ""
                        if (AdUtils.isClassPresentCached("com.vungle.ads.internal.AdInternal")) {
                            // Reads the internal ad object from the BaseAd by reflection and takes
                            // its advertisement payload. payload stays null when the internals
                            // class is absent.
                            payload = ReflectionUtils.getVersionSpecificField(
                                AdObjectType.VUNGLE_INTERNAL_AD_OBJECT,
                                AdInternal::class.java,
                                vungleAd,
                                1
                            )?.advertisement
                        }
                        val adUnit = payload?.adUnit()
                        adUnitId = adUnit?.id
                        // Fall back to the main stream when the original video URL is missing or blank
                        val videoUrl =
                            adUnit?.templateSettings?.normalReplacements?.get("ORIGINAL_VIDEO_URL")
                                ?.takeIf { it.isNotBlank() }
                                ?: adUnit?.templateSettings?.normalReplacements?.get("MAIN_STREAM")
                        // A non-blank URL under either key makes the ad VIDEO. For example, a
                        // blank ORIGINAL_VIDEO_URL with MAIN_STREAM set to a URL still gives VIDEO
                        // with that URL.
                        adType = if (!videoUrl.isNullOrBlank()) {
                            AdContentType.VIDEO
                        } else {
                            AdContentType.NORMAL
                        }
                        // Video ads take the landing-data path whatever the format, so a native
                        // video ad never reaches buildNativeData.
                        if (adType == AdContentType.VIDEO) {
                            buildLandingData(payload, videoUrl)
                        } else {
                            when (adFormat) {
                                AdFormat.NATIVE -> {
                                    buildNativeData(ad.get(), payload)
                                }
                                else -> {
                                    loadHtml(payload)
                                }
                            }
                        }
                    } catch (t: Exception) {
                        // Any exception is logged, and fields already assigned before it keep
                        // their values.
                        Logger2.error(t)
                    }
                }
            }
        }

    }

    fun loadHtml(payload: AdPayload?) {
        payload ?: return
        // EC_HTML_COMPRESS equal to the string "true" means EC_HTML holds Base64 of gzip data.
        // Otherwise ADM_HTML is plain Base64.
        val ecHtmlCompressed = payload.getMRAIDArgsInMap()["EC_HTML_COMPRESS"] as? String
        if (ecHtmlCompressed == "true") {
            this.html = AdUtils.decodeBase64Gzip(payload.getMRAIDArgsInMap()["EC_HTML"] as? String)
        } else {
            val rawADM = payload.getMRAIDArgsInMap()["ADM_HTML"] as? String
            // A missing or blank ADM_HTML leaves html unchanged rather than clearing it.
            if (!rawADM.isNullOrBlank()) {
                val decodedHtml = AdUtils.decodeBase64(rawADM)
                this.html = decodedHtml
            }
        }
    }

    fun buildLandingData(payload: AdPayload?, videoUrl: String?) {
        payload ?: return
        val adUnit = payload.adUnit() ?: return
        // Falls back in order: non-blank CTA_BUTTON_URL, then non-blank deeplink, then a Play
        // Store URL built from APP_STORE_ID, which may itself be null.
        val landingPageUrl =
            adUnit.templateSettings?.normalReplacements?.get("CTA_BUTTON_URL")?.takeIf { it.isNotBlank() }
                ?: adUnit.deeplinkUrl?.takeIf { it.isNotBlank() } ?: NetworkUtils.buildPlayStoreUrl(
                    adUnit.templateSettings?.normalReplacements?.get(
                        "APP_STORE_ID"
                    )
                )
        // Prefers APP_ICON over EC_IMAGE; null when neither has a url.
        val icon = adUnit.templateSettings?.cacheableReplacements?.let { cr ->
            cr["APP_ICON"]?.url ?: cr["EC_IMAGE"]?.url
        }
        // Flattens every URL list in the tpat map into one array, dropping the event keys.
        val trackersJson =
            JSONArray().apply { adUnit.tpat?.values?.flatten()?.forEach { url -> put(url) } }
        val longDescription =
            adUnit.templateSettings?.normalReplacements?.get("APP_LONG_DESCRIPTION")
        // org.json removes a key when put is given null, so missing fields are left out of the
        // object.
        data = JSONObject().apply {
            put("landingPage", landingPageUrl)
            put("videoUrl", videoUrl)
            put("iconUrl", icon)
            put("description", longDescription)
            put("trackers", trackersJson)
        }
    }

    /**
     * Only a NativeAd instance produces data; any other object leaves data as it was. The landing
     * page falls back only to the deeplink, with no Play Store step. image_link is added only when
     * an APP_ICON url exists.
     */
    fun buildNativeData(ad: Any?, payload: AdPayload?) {
        val adUnit = payload?.adUnit()
        val icon = adUnit
            ?.templateSettings
            ?.cacheableReplacements
            ?.get("APP_ICON")
            ?.url
        (ad as? NativeAd)?.also {
            data = JSONObject().apply {
                put(
                    "landingPage",
                    adUnit?.templateSettings?.normalReplacements?.get("CTA_BUTTON_URL")
                        ?.takeIf { it.isNotBlank() } ?: adUnit?.deeplinkUrl
                )
                put("description", it.adBodyText)
                put("title", it.adTitle)
                if (icon != null) {
                    put("image_link", icon)
                }
            }
        }
    }

}
