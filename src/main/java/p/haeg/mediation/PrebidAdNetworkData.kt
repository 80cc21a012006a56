/*
 * Holds the bid response of a Prebid ad and sorts it into VAST, JSON or MRAID markup. On
 * construction it resets every field and reads the Prebid config for the mediator SDK and format.
 * The paths in that config let the find and load methods reach a response string through
 * reflection. Each result goes to parseResponse, which fills one markup field and sets dataType
 * and contentType.
 */
package p.haeg.mediation

import android.os.Bundle
import java.lang.ref.WeakReference
import org.json.JSONObject
import org.prebid.mobile.rendering.networking.BaseNetworkTask

abstract class PrebidAdNetworkData(val adNetworkParams: AdNetworkParams):
    AdDataHolder<Any> {
        var adNetworkConfig:
                AdConfigBody?
        var mraidMarkup: String?
        var vastXml: String?
        var jsonData: JSONObject?

        var adListener: HeaderBiddingProperties?
        var rawData: String
        var contentType: AdContentType
        var dataType: AdMarkupType2

        init {
            adNetworkConfig = null
            mraidMarkup = null
            vastXml = null
            jsonData = null
            adListener = null
            rawData = ""
            contentType = AdContentType.UNKNOWN
            dataType = AdMarkupType2.UNKNOWN
            // parseConfig must come after the resets, because the lookup methods read
            // adNetworkConfig. Its plain cast throws if the registered adapter is not an
            // AdConfigHolder3, and construction then fails.
            parseConfig()

        }

    override fun getData(): JSONObject? {
            return jsonData
        }

    /**
     * dataType, contentType and adNetworkConfig are left alone, so isJson and isVast still answer
     * for the cleared response.
     */
    override fun clear() {
            jsonData = null
            mraidMarkup = null
            vastXml = null
            rawData = ""
        }

    open fun isJson(): Boolean {
            return dataType == AdMarkupType2.JSON
        }

    open fun isVast(): Boolean {
            return dataType == AdMarkupType2.VAST
        }

    fun parseConfig() {
            val adapter =  AdConfigManager.getInstance().getAdapter(
                adNetworkParams.mediatorExtraData.mediatorSdk,
                adNetworkParams.mediatorExtraData.adFormat)
                    as AdConfigHolder3
            adNetworkConfig = adapter.getPrebidConfig()
        }

    // VAST responses start with an XML prolog, JSON ones with a brace; anything else is MRAID markup
    fun parseResponse(str: String?) {
            try {
                if (str != null) {
                    // For example, a string beginning with an XML prolog lands in vastXml as
                    // VIDEO. A string starting with an open brace becomes jsonData as NORMAL. A
                    // div tag becomes mraidMarkup as HTML. A null string changes nothing.
                    when {
                        str.startsWith("<?xml") -> {
                            vastXml = str
                            contentType = AdContentType.VIDEO
                            dataType = AdMarkupType2.VAST
                        }

                        str.startsWith("{") -> {
                            // dataType is set before parsing and contentType only after it. So if
                            // parsing throws, contentType keeps its earlier value.
                            dataType = AdMarkupType2.JSON
                            jsonData = JSONObject(str)
                            contentType = AdContentType.NORMAL
                        }

                        else -> {
                            mraidMarkup = str
                            contentType = AdContentType.HTML
                            dataType = AdMarkupType2.MRAID
                        }
                    }
                }
            } catch (e: Exception) {
                // an unparsable JSON response keeps only the JSON data type
            }
        }

    /**
     * The config's pData path locates a BaseNetworkTask inside the view, and its responseString is
     * returned. A null at any step in the chain yields null, which parseResponse ignores.
     */
    fun getBaseNetworkResponse(adView: WeakReference<Any>): String? {
            return ReflectionUtils.findObject(
                AdObjectType.PREBID_STRING,
                BaseNetworkTask::class.java,
                adView.get(),
                adNetworkConfig?.pData?.md
            )?.get()?.responseString
        }

    /**
     * The config's pUuid path locates a Bundle inside prebidData, and the string stored under key
     * is read from it.
     */
    fun getBundleString(prebidData: Any, key: String): String? {

            return ReflectionUtils.findObject(
                AdObjectType.PREBID_UUID_BUNDLE,
                Bundle::class.java,
                prebidData,
                adNetworkConfig?.pUuid?.md
            )?.getString(key)
        }

    // The response of the bid: the one the bid task holds, the one stored under the bidder's uuid, or the cached one.
    fun findAdObject(adView: WeakReference<Any>, key: String) = parseResponse(getBaseNetworkResponse(adView))

    /**
     * A view that has been collected skips the lookup and passes null on, so nothing is parsed.
     */
    fun loadBidWithUuid(adView: WeakReference<Any>, uuid: String) = parseResponse(adView.get()?.let { getBundleString(it, uuid) })

    /**
     * This works like loadBidWithUuid, but the value is read through the uncacheable lookup keyed
     * by cacheId.
     */
    fun attachCacheId(adView: WeakReference<Any>, cacheId: String) =
        parseResponse(adView.get()?.let { getUncacheableValue(it, cacheId) })

    /**
     * The parent of the extracted object is treated as a map, and the value of its first entry is
     * returned when it is a String. An empty map makes first throw.
     */
    fun getUncacheableValue(prebidData: Any, key: String): String? {
            return (AdDataExtractor.extract<Any>(
                AdObjectType.UNCACHEABLE,
                prebidData,
                key,
                adNetworkConfig?.pUuid?.md
            )?.parent as? Map<*, *>)?.toList()?.first()?.second as? String
        }

}
