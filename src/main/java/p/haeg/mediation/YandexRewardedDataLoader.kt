/*
 * Pulls video ad markup out of a Yandex RewardedAd. setRef fetches a string from the ad object
 * through ValueFetcher, using keys from the data source. parseAdData then walks that JSON to one
 * ad entry, records its id as the version and looks for a matching item that holds base64 VAST.
 * getData returns the decoded VAST XML, or the whole raw JSON once format has switched to JSON.
 */
package p.haeg.mediation

import android.util.Base64
import com.appharbr.sdk.configuration.model.adnetworks.RefStringConfigAdNetworksDetails
import com.yandex.mobile.ads.rewarded.RewardedAd
import java.lang.ref.WeakReference
import java.nio.charset.StandardCharsets
import org.json.JSONObject

class YandexRewardedDataLoader(
    private val dataSource: RewardedAdConfig?,
) : BaseAdData<Any>() {

    override fun getType() = AdContentType.VIDEO
    override fun getJsonConfig() = AdFormatType.REWARDED_AD_JSON
    private var adId: String = ""
    /**
     * The version is the "id" of the chosen ad entry; it stays empty until a parse finds one.
     */
    override fun getVersion() = adId
    private var format: AdMarkupType2 = AdMarkupType2.VAST
    private var jsonData: JSONObject? = null
    private var vastXml: String? = null


    /**
     * With no cid array, or an empty one, format stays VAST and vastXml stays null, so this
     * returns null.
     */
    override fun getData(): Any? = if (format == AdMarkupType2.JSON) jsonData else vastXml

    /**
     * Only vastXml is reset. format and jsonData keep their values, so a JSON-format result is
     * still returned afterwards.
     */
    override fun clear() {
        vastXml = null
    }

    fun isJsonFormat(): Boolean = format == AdMarkupType2.JSON

    override fun setRef(adView: WeakReference<Any>) {
        // Once VAST is decoded, later calls do nothing. A JSON-format result leaves vastXml null,
        // so setRef fetches and parses again.
        if (!vastXml.isNullOrBlank()) return

        // The class check keeps this path from touching RewardedAd when the Yandex SDK is not on
        // the classpath.
        if (AdUtils.isClassPresent("com.yandex.mobile.ads.rewarded.RewardedAd")) {
            val ad = adView.get() as? RewardedAd
            ad?.let {
                // Returns from setRef when there is no data source or no data config.
                val internalData = dataSource?.data ?: return
                val reflectionResult = ValueFetcher.fetch<String>(
                    AdObjectType.YANDEX_REWARDED_DATA,
                    it,
                    internalData.key,
                    internalData.md
                )
                reflectionResult?.`object`?.let { adData ->
                    parseAdData(adData, internalData)
                }
            }
        }
    }

    private fun parseAdData(
        adData: String,
        cfg: RefStringConfigAdNetworksDetails,
    ) {
        try {
            dataSource?.internalData?.let { internalFieldsConfig ->

                // Both fields hold a "value:key" pair
                val (reg, regKey) = internalFieldsConfig.reg?.split(":") ?: listOf("", "")
                val (cid, cidKey) = internalFieldsConfig.rawCidRawData?.split(":") ?: listOf("", "")

                // The path is: the object under cfg.reg, then the array under cfg.key, then the
                // element at index cfg.ml as an int. For example, an ml of 0 picks the first
                // element.
                val internalDataRegArray = JSONObject(adData).optJSONObject(cfg.reg)
                    ?.optJSONArray(cfg.key)
                val jsonData = internalDataRegArray?.optJSONObject(cfg.ml.toInt())

                adId = jsonData?.optString("id") ?: ""

                jsonData?.optJSONArray(cfg.rawCidRawData)?.let { cidArray ->
                    for (i in 0 until cidArray.length()) {
                        try {
                            // An item matches when its field named cid equals reg. A failure
                            // inside one item is logged, and the loop moves on.
                            cidArray.optJSONObject(i)?.let { cidItem ->
                                if (cidItem.optString(cid) == reg) {
                                    // The VAST text sits at
                                    // item[cidKey][regKey][internalFieldsConfig.key]. It is base64
                                    // that is decoded to UTF-8 text below.
                                    val encodedVast =
                                        cidItem.optJSONObject(cidKey)?.optJSONObject(regKey)?.optString(internalFieldsConfig.key) ?: cidItem.optJSONObject(cidKey)?.optJSONObject(regKey)?.optString(internalFieldsConfig.key)
                                    val vastXmlDecoded = Base64.decode(encodedVast, Base64.DEFAULT)
                                    vastXml = String(vastXmlDecoded, StandardCharsets.UTF_8)
                                    format = AdMarkupType2.VAST
                                }
                            }
                        } catch (cidException: Exception) {
                            Logger2.logError(cidException)
                        }
                        // This runs after each item. While nothing is decoded, format is JSON and
                        // jsonData holds the full raw ad, and a later match sets format back to
                        // VAST. For items [no match, match], format is JSON after the first item
                        // and VAST after the second.
                        if (vastXml == null) {
                            format = AdMarkupType2.JSON
                            this.jsonData = JSONObject(adData)
                        }
                    }
                }
            }
        } catch (e: Exception) {
            Logger2.logError(e)
        }
    }

    override fun onDestroy() {
    }

}
