/*
 * Extracts metadata from a Pangle banner ad object into JSON. From it, the class derives the
 * creative id, a top-level target_url and whether the ad counts as video. setRef does the
 * extraction and the getters report the results. clear drops only the JSON, so the next setRef
 * rebuilds it.
 */
package p.haeg.mediation

import android.webkit.WebView
import java.lang.ref.WeakReference
import org.json.JSONObject

internal class PangleBannerAdData(private val pangleConfig: BannerConfig) : BaseAdData<Any>() {

    private var adData: JSONObject? = null

    var creativeId: String = ""

    override fun getVersion() = creativeId
    var adFormat: AdFormatType = AdFormatType.NATIVE_BANNER_AD
    override fun getJsonConfig() = adFormat
    var adType: AdContentType = AdContentType.NORMAL
    override fun getType() = adType

    override fun getData(): JSONObject? = adData

    override fun setRef(adView: WeakReference<Any>) {
        if (adView.get() == null) return
        val ad = adView.get()
        // Extraction is skipped only when both results exist; a blank creative id or a cleared
        // adData makes each call rebuild. WebView objects are never inspected.
        if (creativeId.isNotBlank() && adData != null) return
        if (ad == null || ad is WebView) return

        adData = AdMetadataJsonBuilder.build(
            type = AdObjectType.PANGLE_JSON_BANNER_DATA,
            adObject = ad,
            me = pangleConfig.data.me,
            keys = pangleConfig.data.keys,
            md = pangleConfig.data.md,
        )

        resolveTargetUrl()
        updateAdType()

        // Reads the field named by the configured value from a second extraction. A missing field
        // or a null result gives an empty string.
        creativeId = AdMetadataJsonBuilder.build(
            type = AdObjectType.PANGLE_JSON_BANNER_CREATIVE_ID,
            adObject = ad,
            me = pangleConfig.creativeId.me,
            keys = pangleConfig.creativeId.keys,
            md = pangleConfig.creativeId.md,
        )?.optString(pangleConfig.creativeId.value, "") ?: ""
    }

    override fun onDestroy() = Unit

    private fun resolveTargetUrl() {
        adData?.let { data ->
            val creative = data.optJSONObject("creative") ?: return
            // A missing dynamic_creative gives an empty string, which fails to parse, so
            // target_url is left untouched.
            val dynamicCreative = creative.optString("dynamic_creative")?.let { runCatching { JSONObject(it) }.getOrNull() } ?: return
            val targetUrl = dynamicCreative.optString("target_url")
            // Falls back to app.download_url. If app exists without that key, optString stores an
            // empty target_url.
            if (targetUrl.isNullOrBlank()) {
                val app = data.optJSONObject("app")
                val downloadUrl = app?.optString("download_url")
                downloadUrl?.let { data.put("target_url", downloadUrl) }
            } else {
                data.put("target_url", targetUrl)
            }
        }
    }

    private fun updateAdType() {
        // The value is -1 only when adData or creative is null; a creative without image_mode
        // gives 0.
        val imageMode = adData?.optJSONObject("creative")?.optInt("image_mode") ?: -1
        // Once switched to video, the type is never set back, even after clear.
        if (AdImageModeChecker.INSTANCE.isSupportedAdType(imageMode)) {
            adType = AdContentType.VIDEO
            adFormat = AdFormatType.UNIFIED_NATIVE_AD_WITH_VIDEO
        }
    }

    override fun clear() {
        adData = null
    }

}
