/*
 * Reads a myTarget ad object by reflection and turns it into either an MRAID source string or a
 * JSON description of a native-style ad. render is the entry point: it gets the ad data through a
 * configured method, classifies it by its type field and stores its id. It then keeps either the
 * source or the parsed text fields, video URL and images. The results are exposed through getData,
 * getAdType, getVersion (the id) and getSessionId (the source).
 */
package p.haeg.mediation

import com.appharbr.sdk.engine.adformat.AdFormat
import com.my.target.common.BaseAd
import com.my.target.common.models.ImageData
import com.my.target.common.models.VideoData
import org.json.JSONObject
import java.lang.ref.WeakReference

/**
 * Extracts the data of a myTarget ad object (MRAID source or native JSON data)
 * for the given ad format.
 */
class AdExtractor(
    private val adFormat: AdFormat,
    private val adConfig: JsonConfig?,
) : BaseAdData<Any>() {

    private var data: JSONObject? = null
    /**
     * Empty until render parses an id. While it is non-blank, render does nothing, and reset does
     * not clear it.
     */
    private var adId: String = ""
    private var source: String? = null

    private var videoUrl: String? = null
    internal var adType = AdFormatType.NATIVE_AD
    internal var renderType: AdContentType = AdContentType.NORMAL
    private var dataType: AdMarkupType2 = AdMarkupType2.UNKNOWN

    private fun parseVideo(adData: Any) {
        // Without both myTarget model classes nothing more is added, so data keeps only the text
        // fields.
        if (AdUtils.isClassPresentCached("com.my.target.common.models.VideoData") &&
            AdUtils.isClassPresentCached("com.my.target.common.models.ImageData")) {
            val videoBanner = ReflectionUtils.callMethod(
                "videoBanner",
                adData,
                1
            )
            if (videoBanner != null) {
                // When a video banner exists, renderType becomes VIDEO and icons and images are
                // skipped. This happens even if no URL converts, in which case hasVideoUrl stays
                // false.
                videoUrl = ReflectionUtils.convert(
                    objectType = AdObjectType.MYTARGET_VIDEO_DATA_OBJECT,
                    targetType = VideoData::class.java,
                    obj = videoBanner,
                    dataClass = adConfig?.data?.getMl()
                )?.url
                data?.apply {
                    put("video", videoUrl)
                }
                renderType = AdContentType.VIDEO
            } else {
                addIcons(adData)
            }
        }
    }

    private fun addIcons(adData: Any) {
        getImageUrl(adData, "icon")?.let {
            data?.put("icon", it)
        }

        getImageUrl(adData, "image")?.let {
            data?.put("image", it)
        }
        addImages(adData)
    }

    private fun addImages(adData: Any) {
        val hasIcon = data?.has("icon") ?: false
        val hasImage = data?.has("image") ?: false
        // Image lists are searched only when neither an icon nor an image was found. The first
        // portrait image wins, and landscape is tried only if no portrait URL exists.
        if (!hasIcon && !hasImage) {
            findFirstImage(adData, "portraitImages")?.let {
                // put returns the JSONObject itself, so this returns whenever data exists, which
                // skips the landscape lookup.
                if (data?.put("image", it) != null) return
            }
            findFirstImage(adData, "landscapeImages")?.let { data?.put("image", it) }
        }
    }

    private fun parseNative(adData: Any) {
        data = JSONObject().apply {
            put(
                "landing_page",
                ReflectionHelper.findFieldValueInAncestors(adData, "trackingLink", 2, String::class.java)
            )
            put(
                "description",
                ReflectionHelper.findFieldValueInAncestors(adData, "description", 2, String::class.java)
            )
            put(
                "title",
                ReflectionHelper.findFieldValueInAncestors(adData, "title", 2, String::class.java))
        }
        parseVideo(adData)
        // Runs after parseVideo because the chosen format depends on whether a video URL was
        // found.
        resolveAdType()
    }

    private fun getImageUrl(adData: Any, fieldName: String): String? {
        return ReflectionHelper.findFieldValueInAncestors(adData, fieldName, 2, ImageData::class.java)?.url?.takeIf { it.isNotBlank() }
    }

    private fun parseType(adData: Any) {
        ReflectionHelper.findFieldValueInAncestors(adData, "type", 2, String::class.java)?.let { type ->
            dataType = type.takeIf { it.equals("html", true) }?.let {
                renderType = AdContentType.HTML
                AdMarkupType2.MRAID
            } ?: run {
                AdMarkupType2.JSON
            }

        }
    }

    private fun parseId(adData: Any) {
        adId = ReflectionHelper.findFieldValueInAncestors(adData, "id", 2, String::class.java) ?: ""
        if (dataType == AdMarkupType2.MRAID) {
            source = ReflectionHelper.findFieldValueInAncestors(adData, "source", 2, String::class.java)
        } else {
            // An UNKNOWN type also takes this native path.
            parseNative(adData)
        }
    }

    private fun resolveAdType() {
        adType =  when(adFormat) {
            AdFormat.INTERSTITIAL -> {
                // For example, an interstitial with a video URL becomes INTERSTITIAL_VAST and one
                // without becomes INTERSTITIAL_AD_JSON. Formats other than these three default to
                // NATIVE_AD.
                if (hasVideoUrl()) AdFormatType.INTERSTITIAL_VAST else AdFormatType.INTERSTITIAL_AD_JSON
            }
            AdFormat.REWARDED -> {
                if (hasVideoUrl()) AdFormatType.REWARDED_AD_JSON else AdFormatType.REWARDED_AD_JSON_2
            }
            AdFormat.NATIVE -> {
                if (hasVideoUrl()) AdFormatType.UNIFIED_NATIVE_AD_WITH_VIDEO else AdFormatType.NATIVE_AD
            }
            else -> AdFormatType.NATIVE_AD
        }
    }

    override fun getData(): JSONObject? {
        return data
    }

    override fun getJsonConfig(): AdFormatType {
        return adType
    }

    override fun getVersion(): String = adId

    override fun getSessionId(): String? = source

    // Nothing to release.
    override fun onDestroy() {}

    fun isJsonType(): Boolean = (dataType == AdMarkupType2.JSON)

    fun hasVideoUrl(): Boolean = !videoUrl.isNullOrBlank()

    override fun getType(): AdContentType = renderType

    override fun clear() {
        data = null
        source = null
    }

    override fun setRef(adView: WeakReference<Any>) {
        if (adId.isNotBlank()) return
        if (!AdUtils.isClassPresentCached("com.my.target.common.BaseAd")) return
        val ad: Any = when (adFormat) {
                // Banners pass the view object as is; other formats must be a BaseAd or parsing
                // stops.
                AdFormat.BANNER -> adView.get()
                else -> adView.get() as? BaseAd
            } ?: return
        adConfig?.data?.let {
            // The config names the method to call and its md argument, and the result is the ad
            // data. The type is parsed before the id because parseId branches on dataType.
            ReflectionUtils.callMethod(it.getKey(), ad, it.md)
        }?.let {
            parseType(it)
            parseId(it)
        }
    }

    private fun findFirstImage(adData: Any, fieldName: String): String? {
        return ReflectionHelper.findFieldValueInAncestors(adData, fieldName, 0, ArrayList::class.java)
            ?.firstOrNull()
            ?.let { it as? ImageData }
            ?.url
            ?.takeIf { it.isNotBlank() }
    }
}
