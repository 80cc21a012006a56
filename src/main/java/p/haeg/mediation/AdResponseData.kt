/*
 * Holds the parsed data of one ad response for a given AdFormat and exposes it through the
 * BaseAdData overrides. The main entry is setRef, which base64-decodes a JSON bid, locates the
 * metadata object under "media" and fills creativeId, contentType, adDataType and adContentType,
 * or, for ADMOB_AD_REDIRECTION, reads the decoded "hbMeta" block instead. Within this class,
 * content (returned by getAdId and checked by isReady) is only set by parseHbMeta. decodeContent,
 * parseMarkup and parseAppStoreData are called separately to fill decodedContent, markup and
 * adJson, and clear resets every field.
 */
package p.haeg.mediation

import android.util.Base64
import com.appharbr.sdk.engine.AdSdk
import com.appharbr.sdk.engine.adformat.AdFormat
import java.lang.ref.WeakReference
import java.net.URLDecoder
import java.nio.charset.StandardCharsets
import org.json.JSONObject
import p.haeg.mediation.NetworkUtils.findParentObject
import p.haeg.mediation.NetworkUtils.findValueByKey

class AdResponseData(
    val adFormat: AdFormat
) : BaseAdData<Any>() {
    /**
     * Set in init and again by reloadConfig; clear sets it to null until the next reloadConfig.
     */
    private var unityConfig: InterstitialAdConfig? = null
    private var markup: String? = null
    private var decodedContent: String? = null
    private var creativeId: String? = null
    private var adJson: JSONObject? = null
    private var content: String? = null
    /**
     * adContentType comes from "adType"; adDataType is the coarse family derived from contentType,
     * which is public and also decides whether decodeContent base64-decodes.
     */
    private var adContentType: AdContentType = AdContentType.UNKNOWN
    private var adDataType: AdMarkupType2 = AdMarkupType2.UNKNOWN
    var contentType: AdMarkupType = AdMarkupType.UNKNOWN

    init {
        loadUnityConfig()
    }

    /**
     * Only INTERSTITIAL and REWARDED have a JSON config type; listing every format without else
     * keeps the when exhaustive, so a new AdFormat value fails to compile here.
     */
    override fun getJsonConfig(): AdFormatType? = when (adFormat) {
        AdFormat.INTERSTITIAL -> AdFormatType.INTERSTITIAL_AD_JSON
        AdFormat.REWARDED -> AdFormatType.REWARDED_AD_JSON
        AdFormat.BANNER -> null
        AdFormat.REWARDED_INTERSTITIAL -> null
        AdFormat.NATIVE -> null
        AdFormat.SPLASH_SCREEN -> null
    }

    override fun getAdId(): String? = content

    fun getMarkup(): String? = markup

    fun getDecodedContent(): String? = decodedContent

    /**
     * Null, "" and whitespace-only content all count as not ready.
     */
    override fun isReady(): Boolean = content?.isNotBlank() == true

    override fun onDestroy() {}

    /**
     * Leaves the same field values as a new instance except unityConfig, which becomes null rather
     * than reloaded; reloadConfig loads it again.
     */
    override fun clear() {
        creativeId = null
        adJson = null
        decodedContent = null
        markup = null
        unityConfig = null
        content = null
        adContentType = AdContentType.UNKNOWN
        adDataType = AdMarkupType2.UNKNOWN
        contentType = AdMarkupType.UNKNOWN
    }

    override fun getData(): JSONObject? = adJson

    private fun loadUnityConfig() {
        unityConfig = AdConfigManager.getInstance().getAdapter(
            AdSdk.UNITY, AdFormat.INTERSTITIAL
        ) as InterstitialAdConfig
    }

    /**
     * Decodes the ad content into a string
     *
     * @param vastContent Markup is base64 decoded and/or url decoded if needed
     */
    fun decodeContent(vastContent: String) {
        // Base64 decoding runs only for VAST_ENCODED, so parseContentType must run first; if
        // decoding throws, the raw input is kept.
        val firstDecode = if (contentType == AdMarkupType.VAST_ENCODED) {
            runCatching {
                String(Base64.decode(vastContent, Base64.DEFAULT), StandardCharsets.UTF_8)
            }.getOrNull() ?: vastContent
        } else vastContent

        // URL decoding runs on every input; an invalid escape throws and the previous stage's
        // string is kept, so decodedContent is never null after this call.
        decodedContent = runCatching {
            URLDecoder.decode(firstDecode, "UTF-8")
        }.getOrNull() ?: firstDecode
    }

    /**
     * Parse metadata needed for ID
     *
     * @param adData
     */
    fun parseMetadata(adData: JSONObject) = NetworkUtils.runSafely(AdMetadataTask(adData, this))

    /**
     * Returns runSafely's result holding the decoded hbMeta JSON, or null when no "hbMeta" value
     * is found; content is only overwritten when "isHB" is true and "dspid" is non-blank, so an
     * earlier value survives otherwise.
     */
    fun parseHbMeta(adData: JSONObject) = NetworkUtils.runSafely {
        (adData.findValueByKey<String>(
            "hbMeta"
        ) as String?)?.let { hbMetaBase ->
            val decodedBytes = Base64.decode(hbMetaBase, Base64.DEFAULT)
            val decodedString = String(decodedBytes, StandardCharsets.UTF_8)
            val hbMeta = JSONObject(decodedString)
            if (hbMeta.optBoolean("isHB") && hbMeta.optString(
                    "dspid"
                ).isNotBlank()
            ) {
                content = hbMeta.optString("dspid")
            }
            return@runSafely hbMeta
        }
    }

    override fun getState(): AdMarkupType2 = adDataType

    /**
     * Any other "adType", including a missing key, maps to NORMAL; UNKNOWN remains only before
     * this runs or after clear.
     */
    fun parseAdType(adData: JSONObject) = NetworkUtils.runSafely {
        adContentType = when (adData.optString("adType", "")) {
            "VIDEO" -> AdContentType.VIDEO
            "MRAID" -> AdContentType.HTML
            else -> AdContentType.NORMAL
        }
    }

    override fun getType(): AdContentType = adContentType

    override fun getVersion(): String = creativeId.orEmpty()

    /**
     * Compares "contentType" with each AdMarkupType path and takes the first match, else UNKNOWN;
     * for example, VAST_ENCODED's path gives contentType VAST_ENCODED and adDataType VAST.
     */
    fun parseContentType(adData: JSONObject) = NetworkUtils.runSafely {
        contentType = AdMarkupType.values().firstOrNull { adType ->
            adType.path == adData.optString("contentType", "")
        } ?: AdMarkupType.UNKNOWN
        // ADMOB_AD_REDIRECTION leaves adDataType as it was, so getState keeps the previous value;
        // setRef then takes the hbMeta path.
        if (contentType == AdMarkupType.ADMOB_AD_REDIRECTION) return@runSafely
        adDataType = when (contentType) {
            AdMarkupType.UNKNOWN -> AdMarkupType2.UNKNOWN
            AdMarkupType.MRAID_HTML,
            AdMarkupType.MRAID_HTML_URL,
            AdMarkupType.MRAID_HTML_VIDEO,
            AdMarkupType.MRAID_HTML_ENCODED,
                -> AdMarkupType2.MRAID

            AdMarkupType.VAST,
            AdMarkupType.VAST_ENCODED,
                -> AdMarkupType2.VAST

            AdMarkupType.JSON -> AdMarkupType2.JSON
            AdMarkupType.ADMOB_AD_REDIRECTION -> AdMarkupType2.UNKNOWN
        }
    }

    /**
     * Errors are logged, not thrown; if adData is not JSON, the constructor throws before
     * assignment and adJson keeps its old value. A missing "appStoreId" gives "" from optString,
     * which is still passed to buildPlayStoreUrl.
     */
    fun parseAppStoreData(adData: String) {
        try {
            adJson = JSONObject(adData)
            val storeId = adJson?.optString("appStoreId")
            val landingPage = NetworkUtils.buildPlayStoreUrl(storeId)
            adJson?.put("landing_page", landingPage)
        } catch (exception: Exception) {
            Logger2.logError(exception)
        }
    }

    override fun reloadConfig() {
        loadUnityConfig()
    }

    override fun getCustomId(ad: Any?): String? = markup

    // Interstitial ads keep no markup
    fun parseMarkup(adData: String) {
        // Other formats get the URL-decoded "markup" field, or null when the string isn't JSON or
        // decoding fails; a missing field yields "" because optString returns "" rather than null.
        markup = if (adFormat != AdFormat.INTERSTITIAL) {
            adData.runCatching {
                JSONObject(this).optString("markup")
                    ?.let { URLDecoder.decode(it, "UTF-8") }
            }.getOrNull()
        } else null
    }

    override fun setRef(adView: WeakReference<Any>) {
        // Runs only while creativeId is null or empty, so once a non-empty creativeId is stored,
        // later calls do nothing until clear; only String referents holding base64 JSON are
        // handled.
        if (creativeId.isNullOrEmpty() && adView.get() is String) {
            try {
                val decodedBytes =
                    Base64.decode(adView.get() as String?, Base64.DEFAULT)
                val decodedString = String(decodedBytes, StandardCharsets.UTF_8)
                val bid = JSONObject(decodedString)
                bid.optJSONObject("media")
                    .findParentObject("contentType")
                    ?.let { parentObject ->
                        val childKey = parentObject.keys().next()
                        parentObject.optJSONObject(childKey)?.let { metaData ->
                            creativeId = metaData.optString("creativeId")
                            val contentTypeResult = parseContentType(metaData)
                            // Redirection responses take their id from hbMeta in the full bid and
                            // skip ad type and metadata parsing.
                            if (contentTypeResult.isSuccess && contentType == AdMarkupType.ADMOB_AD_REDIRECTION) {
                                parseHbMeta(bid)
                                return
                            }
                            parseAdType(metaData)
                            parseMetadata(metaData)
                        }
                    }
            } catch (exception: Exception) {
                Logger2.logError(exception)
            }
        }
    }
}
