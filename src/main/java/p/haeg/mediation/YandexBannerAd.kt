/*
 * Holds the content pulled from a Yandex banner view. setRef fills it once until clear: it first
 * extracts structured data and flattens it into native JSON, then falls back to raw HTML
 * extraction if that gave nothing. dataType decides whether getData returns the HTML string or the
 * parsed object, and whether a JSON format config applies. clear resets all three fields so setRef
 * can extract again.
 */
package p.haeg.mediation

import android.util.Base64
import com.yandex.mobile.ads.banner.BannerAdView
import java.lang.ref.WeakReference
import org.json.JSONObject

internal class YandexBannerAd(private val adConfig: AdNetworkConfig7?) :
    BaseAdData<Any>() {

    val adName: String = ""

    override fun getVersion() = adName
    private var adData: Any? = null
    private var htmlData: String? = null
    /**
     * Inside this class it changes only in setRef, parseNativeJson and clear; UNKNOWN means
     * nothing was extracted.
     */
    var dataType: AdContentType = AdContentType.UNKNOWN
    override fun getType() = dataType

    override fun getJsonConfig(): AdFormatType? {
        // Only parsed native content maps to a format config; HTML and unknown content give null.
        return when (dataType) {
            AdContentType.NORMAL -> AdFormatType.NATIVE_BANNER_AD
            else -> null
        }
    }

    override fun getData(): Any? {
        return if (isHtml) htmlData else adData
    }

    val isHtml: Boolean
        get() = dataType == AdContentType.HTML

    override fun clear() {
        adData = null
        htmlData = null
        dataType = AdContentType.UNKNOWN
    }

    override fun onDestroy() {
    }

    override fun setRef(adView: WeakReference<Any>) {
        // Any earlier result, including the Unit marker, blocks a second extraction until clear.
        if (adData != null) return
        if (!AdUtils.isClassPresentCached("com.yandex.mobile.ads.banner.BannerAdView")) return
        // Stops if the view was collected or is not a BannerAdView.
        val bannerAdView = adView.get() as? BannerAdView ?: return
        adConfig?.internalData?.let { configData ->
            AdDataExtractor.extractData(
                AdObjectType.YANDEX_BANNER_STRUCTURE_DATA, bannerAdView, configData.key, configData.md
            )?.let { returnData ->
                returnData.obj?.let { html ->
                    dataType = AdContentType.NORMAL
                    // NORMAL is set first, because parseNativeJson may switch the type to HTML
                    // when a media asset holds HTML.
                    adData = parseNativeJson(html)
                }
            }
        }
        // Runs when there is no structured config, or when nothing was extracted from it.
        if (adData == null) {
            adConfig?.data?.let { configData ->
                // Unit only marks that HTML data was found
                adData = AdDataExtractor.extractData(
                    AdObjectType.YANDEX_BANNER_DATA, bannerAdView, configData.key, configData.md
                )?.let { returnData ->
                    returnData.obj?.let {
                        htmlData = it
                        dataType = AdContentType.HTML
                    }
                }
            }
        }
    }

    /**
     * Flattens the first entry of native.ads into title, image, imageW, imageH, description and
     * landing_page. For example,
     * {"native":{"ads":[{"assets":[{"name":"title","value":"Hi"}],"link":{"url":"u"}}]}} gives
     * {"title":"Hi","landing_page":"u"}. Malformed JSON throws JSONException, and so does a title
     * or body asset with no value.
     */
    private fun parseNativeJson(json: String): JSONObject {
        val rootNode = JSONObject(json)
        val nativeNode = rootNode.optJSONObject("native")
        val adsArray = nativeNode?.optJSONArray("ads")
        // Without a first ad object, there is nothing to flatten.
        val adNode = adsArray?.optJSONObject(0) ?: return JSONObject()
        val assetsNode = adNode.optJSONArray("assets")
        val result = JSONObject()
        assetsNode?.let {
            for (i in 0 until it.length()) {
                val assetNode = it.optJSONObject(i)
                when (assetNode?.optString("name")) {
                    "title" -> {
                        val title = assetNode.getString("value")
                        result.put("title", title)
                    }

                    "media" -> {
                        val valueNode = assetNode.optJSONObject("value")
                        valueNode?.let {
                            // A media object means HTML content; otherwise only the image node is
                            // read.
                            if (it.has("media")) {
                                htmlData = extractHtml(it)
                                // If no HTML is found, the loop goes on with the next asset and
                                // the type stays NORMAL.
                                if (htmlData != null) {
                                    dataType = AdContentType.HTML
                                    // Returns early with the fields gathered so far, so the
                                    // landing page is not added.
                                    return result
                                }
                            } else {
                                val imageNode = it.optJSONObject("image")
                                if (imageNode != null) {
                                    val imageUrl = imageNode.optString("url")
                                    val w = imageNode.opt("w")
                                    // Missing w or h gives null, and putting null leaves that key
                                    // out.
                                    val h = imageNode.opt("h")
                                    result.put("image", imageUrl)
                                    result.put("imageW", w)
                                    result.put("imageH", h)
                                }
                            }
                        }
                    }

                    "body" -> {
                        val description = assetNode.getString("value")
                        result.put("description", description)
                    }
                }
            }
        }
        val linkNode = adNode.optJSONObject("link")
        // With no link object this is null, so landing_page is left out.
        val linkPage = linkNode?.optString("url")
        result.put("landing_page", linkPage)
        return result
    }

    /**
     * Keeps the html text as is when it already ends with the config key. Otherwise it
     * Base64-decodes the text as UTF-8 and keeps the result only if that ends with the key.
     * Invalid Base64 throws IllegalArgumentException, and it returns null without config data or a
     * media node.
     */
    private fun extractHtml(valueNode: JSONObject): String? {
        adConfig?.data?.let { configData ->
            valueNode.optJSONObject("media")?.let { mediaNode ->
                mediaNode.optString("html")?.let { rawHtml ->
                    val html = if (rawHtml.endsWith(configData.key)) rawHtml else {
                        val decodedHtml = Base64.decode(rawHtml, Base64.DEFAULT).toString(Charsets.UTF_8)
                        decodedHtml.takeIf { it.endsWith(configData.key) }
                    }
                    return html
                }
            }
        }
        return null
    }
}
