/*
 * Pulls a landing page, a media URL, a creative id and a description out of a Pangle native ad,
 * and stores them as a JSON object that getData returns. The native-ad config is loaded on
 * construction and again by reloadConfig, and setRef reads its keys and match expressions. setRef
 * builds a metadata JSON from the ad data to get the creative id and the configured URL, then
 * prefers a Google Play link found in the ad over landing-page candidates. buildResultData writes
 * the result. clear nulls both data and config, so later setRef calls pass null keys until
 * reloadConfig runs.
 */
package p.haeg.mediation

import com.appharbr.sdk.engine.AdSdk
import com.appharbr.sdk.engine.adformat.AdFormat
import com.bytedance.sdk.openadsdk.api.nativeAd.PAGNativeAd
import com.bytedance.sdk.openadsdk.api.nativeAd.PAGNativeAdData
import org.json.JSONObject
import java.lang.ref.WeakReference

internal class PangleNativeAdNetwork(val nativeAd: Any?) : BaseAdData<Any>() {

    var creativeId: String = ""

    /**
     * Stays empty until setRef reads a creative id.
     */
    override fun getVersion() = creativeId
    private var data: JSONObject? = null

    override fun getData(): JSONObject? = data
    val adType: AdContentType
        get() = AdContentType.UNKNOWN
    val videoPlayer: Nothing?
        get() = null

    var config: NativeAdConfig? = null

    init {
        initConfig()
    }

    override fun reloadConfig() {
        initConfig()
    }

    override fun onDestroy() {}

    override fun clear() {
        data = null
        config = null
    }

    override fun setRef(adView: WeakReference<Any?>) {
        // Keeps the PAGNativeAd cast below from running when the Pangle class is not on the
        // classpath.
        if (!AdUtils.isClassPresentCached("com.bytedance.sdk.openadsdk.api.nativeAd.PAGNativeAd")) {
            return
        }
        // A null or non-Pangle ad object ends the call and leaves data unchanged.
        val ad = nativeAd as? PAGNativeAd ?: return
        val rawData = AdMetadataJsonBuilder.build(
            type = AdObjectType.PANGLE_NATIVE_JSON_DATA,
            adObject = ad.nativeAdData,
            me = config?.getJsonData()?.me,
            keys = config?.getJsonData()?.keys,
            md = config?.getJsonData()?.md
        ) ?: return

        // A missing key or a null config gives the "" fallback, so creativeId is never null.
        creativeId = rawData.optString(config?.getJsonData()?.value, "")
        val url: String? =
            rawData.optString(config?.getLandingPage()?.key)
        // optString without a fallback returns "" for a missing key, so an absent URL ends here
        // and data keeps its previous value.
        if (url.isNullOrEmpty()) return

        val googlePlayLink =
            AdDataExtractor.extractString(
                AdObjectType.PANGLE_NATIVE_GOOGLE_PLAY,
                ad,
                GOOGLE_PLAY_URL,
                GOOGLE_PLAY_DEPTH
            )
        // A non-empty Google Play link wins and skips the landing-page search.
        if (googlePlayLink != null && googlePlayLink.`object`.isNullOrEmpty().not()) {
            buildResultData(googlePlayLink, ad)
            return
        }

        // maxDepth grows with the URL: a 20-character url searches 21 levels. The filter drops
        // candidates that start with "{" and candidates whose object is null, because
        // null?.startsWith is not false. If none are left, setRef returns without building data.
        val possibleLinks =
            AdDataExtractor.extractStrings(
                objectType = AdObjectType.PANGLE_NATIVE_LANDING_PAGE,
                base = ad.nativeAdData,
                match = url,
                maxDepth = url.length + 1,
                matchExpressions = config?.getLandingPage()?.md
            ).filter { candidate ->
                candidate.`object`?.startsWith("{") == false
            }.ifEmpty { return }

        val landingPage = possibleLinks.first()
        buildResultData(landingPage, ad)
    }

    private fun initConfig() {
        this.config =
            AdConfigManager.getInstance().getAdapter(
                AdSdk.PANGLE,
                AdFormat.NATIVE
            ) as NativeAdConfig
    }

    /**
     * Image ads report the icon's image URL under image_link. Every other media type reports the
     * URL from findVideoUrl under video_link.
     */
    private fun buildResultData(landingPage: ReflectionResult<String>, ad: PAGNativeAd) {
        val (urlKey, urlValue) = when {
            ad.nativeAdData.mediaType == PAGNativeAdData.PAGNativeMediaType.PAGNativeMediaTypeImage -> IMAGE_URL_KEY to ad.nativeAdData.icon.imageUrl
            else -> VIDEO_URL_KEY to findVideoUrl(ad)
        }
        // Replaces data wholesale, so no fields from an earlier result carry over.
        data = JSONObject().apply {
            put(LANDING_PAGE_KEY, landingPage.`object`)
            put(urlKey, urlValue)
            put(CREATIVE_ID_KEY, creativeId)
            put(DESCRIPTION_KEY, ad.nativeAdData.description)
        }
    }

    /**
     * Finds the first string in the native data that matches the configured key. It collects URLs
     * from that string's parent, then picks the first URL that matches the configured regex, then
     * the first ".mp4" URL collected from the ad itself, and otherwise returns "".
     */
    private fun findVideoUrl(ad: PAGNativeAd): String {
        val nativeData = ad.nativeAdData

        val responseString = AdDataExtractor.extractFirstString(
            data = nativeData,
            match = config?.data?.key.orEmpty(),
            matchExpressions = config?.data?.md
        )?.parent

        val urls = responseString?.let { parent ->
            UrlListParser.collectUrls(
                parent,
                config?.data?.ml
            )
        }

        // Prefer a URL matching the configured pattern, then the first .mp4 URL of the ad
        return urls?.firstOrNull { url ->
            val match = config?.data?.reg
            // With no configured pattern this yields false for every URL, so the .mp4 fallback
            // decides the result.
            match?.toRegex()?.findAll(url)?.toList()?.isNotEmpty() ?: false
        }
            ?: UrlListParser.collectUrls(ad, 2)
                .firstOrNull { it.endsWith(".mp4") }
            ?: ""
    }

    companion object {
        private const val LANDING_PAGE_KEY = "landingPage"
        private const val VIDEO_URL_KEY = "video_link"
        private const val IMAGE_URL_KEY = "image_link"
        private const val CREATIVE_ID_KEY = "creativeId"
        private const val DESCRIPTION_KEY = "description"
        private const val GOOGLE_PLAY_URL = "play.google.com"
        private const val GOOGLE_PLAY_DEPTH = 4
    }
}
