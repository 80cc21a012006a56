package p.haeg.mediation

import android.webkit.URLUtil
import android.webkit.WebView
import com.appharbr.sdk.engine.adformat.AdFormat
import java.lang.ref.WeakReference
import org.json.JSONException
import org.json.JSONObject

/**
 * [PangleAdContent] is responsible for extracting and maintaining
 * all data related to the Pangle ad format.
 *
 * @param pangleConfig The Pangle network configuration used for the lookups.
 * @param dataRefId The [AdObjectType] to identify the logic for extracting the data object.
 * @param alternativeDataRefId An alternative [AdObjectType] used to find the data holding the media URLs.
 * @param adFormat The [AdFormat] type, which selects the JSON type.
 */
internal class PangleAdContent(
    private val pangleConfig: AdNetworkConfig,
    private val dataRefId: AdObjectType,
    private val alternativeDataRefId: AdObjectType,
    private val adFormat: AdFormat,
) :
    BaseAdData<Any>() {

    private var data: JSONObject? = null

    private var creativeId: String = ""
    private var adType = AdContentType.NORMAL
    private var jsonType =
        if (adFormat == AdFormat.INTERSTITIAL) AdFormatType.INTERSTITIAL_AD_JSON else AdFormatType.REWARDED_AD_JSON


    /**
     * Returns the type of ad content (e.g., normal, video).
     */
    override fun getType(): AdContentType = adType

    /**
     * Returns the creative ID associated with the ad.
     */
    override fun getVersion(): String = creativeId

    /**
     * Returns the type of JSON format used in the ad.
     */
    override fun getJsonConfig(): AdFormatType = jsonType

    /**
     * Returns the extracted ad data.
     */
    override fun getData(): JSONObject? = data

    /**
     * Attempts to populate the ad data from the referenced ad object.
     * WebView objects are skipped. Otherwise the data string found on the object is parsed,
     * and if that gives no data, it is extracted via reflection-based traversal.
     */
    override fun setRef(adView: WeakReference<Any>) {
        if (adView.get() == null) return
        val adObject = adView.get()

        if (creativeId.isNotBlank() && data != null) return
        if (adObject == null) return
        if (adObject is WebView) return


        AdDataExtractor.findString(
            dataRefId,
            adObject,
            pangleConfig.data.key,
            pangleConfig.data.md
        )?.obj?.let { response ->
            parseJsonResponse(response)
        }
        if (data == null) {
            parseAdData(adObject)
        }
    }

    /**
     * Releases the reference to the underlying JSON data.
     */
    override fun clear() {
        data = null
    }

    /**
     * Not used for Pangle.
     */
    override fun onDestroy() {
    }

    /**
     * Parses the ad data from a fallback view when direct JSON is not available.
     * It extracts information like image and video URLs using reflection-based traversal.
     *
     * @param it The ad object to extract data from.
     */
    private fun parseAdData(it: Any?) {
        jsonType =
            if (adFormat == AdFormat.INTERSTITIAL) AdFormatType.INTERSTITIAL_AD_JSON_2 else AdFormatType.REWARDED_AD_JSON_2
        val adObjNode = AdDataExtractor.getStringOrEmpty(
            it, pangleConfig.dataTarget.key, pangleConfig.dataTarget.md
        )
        for (node in adObjNode) {
            val adObj = node.obj

            if (adObj != null) {
                if(!URLUtil.isValidUrl(adObj)){
                    try {
                        data = JSONObject(adObj)
                    } catch (_: JSONException) {
                    }
                }
            }
        }
        data?.let { dataObj ->
            applyTargetUrlFallback(dataObj)

            val creativeIdNode =
                AdDataExtractor.findString(
                    AdObjectType.PANGLE_JSON_FULL_SCREEN_CREATIVE_ID,
                    it,
                    pangleConfig.creativeId.reg,
                    pangleConfig.creativeId.md
                )
            var baseUrl = ""
            creativeIdNode?.obj?.let { creativeIdJson ->
                try {
                    val creativeIdObj = JSONObject(creativeIdJson)
                    creativeId =
                        creativeIdObj.getString(pangleConfig.creativeId.reg)
                    data?.put(pangleConfig.creativeId.reg, creativeId)
                    baseUrl =
                        creativeIdObj.optString(pangleConfig.dataTarget.reg)
                } catch (e: Exception) {
                    baseUrl = ""
                }
            }

            val rawCidRawData = pangleConfig.dataTarget.rawCidRawData ?: ".mp4"
            val additionalDataObject =
                AdDataExtractor.findString(
                    alternativeDataRefId,
                    it,
                    rawCidRawData,
                    pangleConfig.dataTarget.md
                )?.parent

            for (url in UrlListParser.collectUrls(
                additionalDataObject,
                pangleConfig.dataTarget.ml
            )) {
                if (baseUrl.isNotEmpty() && url.contains(baseUrl)) continue
                if (url.endsWith(rawCidRawData)) {
                    data?.put("video_url", url)
                    adType = AdContentType.VIDEO
                } else {
                    data?.put("image_url", url)
                }
            }
        }

    }

    /**
     * Parses a JSON response into the internal [data] JSONObject.
     * Extracts creative ID and determines whether the ad is video-based.
     *
     * @param response Raw JSON string.
     */
    private fun parseJsonResponse(response: String) {
        try {
            data = JSONObject(response)
            val materialMeta =
                data?.optJSONArray(pangleConfig.data.key)?.optJSONObject(0)
            materialMeta?.let {
                applyImageMode(it)
                applyTargetUrlFallback(it)
                val sessionParams = it.optJSONObject("session_params")
                creativeId =
                    sessionParams?.optString("parent_aid") ?: it.optString(pangleConfig.creativeId.key) ?: ""
            }

        } catch (e: JSONException) {
            // error parsing response json
        }
    }

    /**
     * Adjusts ad type based on the "image_mode" value if it corresponds to a video ad.
     *
     * @param it Ad material JSON object.
     */
    private fun applyImageMode(it: JSONObject) {
        if (AdImageModeChecker.INSTANCE.isSupportedAdType(it.optInt("image_mode"))) {
            adType = AdContentType.VIDEO
            jsonType =
                if (adFormat == AdFormat.INTERSTITIAL) AdFormatType.INTERSTITIAL_VAST else AdFormatType.REWARDED_AD_VAST
        }
    }

    private fun applyTargetUrlFallback(it: JSONObject) {
        if (it.optString("target_url").isNullOrBlank()) {
            // app fallback
            it.optJSONObject("app")?.let { app ->
                val downLoadUrl = app.optString("download_url")
                if (downLoadUrl != null) {
                    it.put("target_url", downLoadUrl)
                }
            }
        }
    }
}
