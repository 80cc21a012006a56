/*
 * Resolves a Chartboost banner's creative id and ad data by reflection. setRef finds the SDK's Ad
 * object inside the view, reads a configured value and parses crid from it, and falls back to the
 * altCid lookup when crid is still blank. Last, it decodes markup from a parent map into data.
 * Once crid is non-blank, later setRef calls return at once.
 */
package p.haeg.mediation

import com.chartboost.sdk.ads.Ad
import org.json.JSONException
import org.json.JSONObject
import java.lang.ref.WeakReference

internal class ChartboostCreativeIdResolver(
    private val config: BannerAdapter,
) : AdDataHolder<Any> {

    var crid: String = ""
        private set
    private var data: String? = null

    override fun setRef(adView: WeakReference<Any>) {
        if (crid.isNotBlank()) return

        if (!AdUtils.isClassPresentCached("com.chartboost.sdk.ads.Ad")) return

        val ad = ReflectionUtils.findObject(
            AdObjectType.CHARTBOOST_BANNER_DATA_OBJ,
            Ad::class.java,
            adView.get(),
            config.adObj.md
        ) ?: return

        val details = config.cid
        val result = ValueFetcher.fetchValue(
            AdObjectType.CHARTBOOST_BANNER_DATA,
            ad,
            details.key,
            details.md
        ) ?: return
        // Sets crid as a side effect; data keeps the raw string only when that string was not
        // valid JSON.
        data = result.obj.parseCridFromData()

        if (crid.isBlank()) {
            crid = extractCrid(ad) ?: ""
        }

        // Runs last, so decoded markup from the parent map replaces the data set above. It uses
        // the "post_video" key when rawCidRawData is null.
        ValueFetcher.fetchValue(
            AdObjectType.CHARTBOOST_BANNER_DATA_PARENT,
            ad,
            details.rawCidRawData ?: "post_video",
            details.md
        ).storeAdMarkup()
    }

    override fun getData(): String? {
        return data
    }


    // Returns the raw data when it isn't plain JSON, null otherwise.
    fun Any?.parseCridFromData(): String? {
        val stringData = this as? String ?: return null
        return try {
            crid = JSONObject(stringData).optString("crid")
            null
        } catch (je: JSONException) {
            // Takes the last group of the first regex match and wraps it in braces so it parses as
            // a JSON fragment holding crid.
            val adm =
                Regex(config.cid.reg)
                    .findAll(stringData)
                    .firstOrNull()
                    ?.groups
                    ?.last()
                    ?.value
            adm?.let {
                try {
                    crid = JSONObject("{$it}").optString("crid")
                } catch (e: JSONException) {
                    Logger2.logException(e)
                }
            }
            stringData
        }
    }

    /**
     * Returns null when altCid is null, when buildJson returns null or when an exception is
     * caught; a missing value key yields an empty string.
     */
    private fun extractCrid(ad: Ad): String? {
        var crid: String? = null
        try {
            config.altCid?.let { jsonConfig ->
                val adData = AdMetadataJsonBuilder.buildJson(
                    AdObjectType.CHARTBOOST_BANNER_CRID,
                    ad,
                    jsonConfig.me,
                    jsonConfig.keys,
                    jsonConfig.md
                )
                crid = adData?.optString(jsonConfig.value)
            }
        } catch (e: Exception) {
            Logger2.logException(e)
        }
        return crid
    }



    private fun ReflectionResult<String>?.storeAdMarkup() {
        val parentData = (this?.parent as? Map<*, *>) ?: return
        try {
            // A missing or non-string markup entry throws here and is logged, which leaves data
            // unchanged. A missing encoding is passed on as an empty string.
            val adm = parentData["{% adm %}"] as String
            val encodingValue = parentData["{% encoding %}"]
            encodingValue?.let { encoding ->
                data = Base64Decoder.decodeContent(encoding as? String, adm)
            } ?: run {
                data = Base64Decoder.decodeContent("", adm)
            }
        } catch (e: Exception) {
            Logger2.logException(e)
        }
    }
}
