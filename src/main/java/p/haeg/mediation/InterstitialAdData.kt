/*
 * Pulls a JSON string out of a Yandex interstitial ad object through ValueFetcher, using keys from
 * the config holder, and reduces it to a small JSONObject holding image, description, landing page
 * and one extra field. setRef is the entry point: it needs the Yandex class to be present and a
 * non-null config, and it passes the fetched string to parseData. getData returns that result
 * until clear resets it, and getVersion reports the asset id found while parsing.
 */
package p.haeg.mediation

import com.appharbr.sdk.configuration.model.adnetworks.RefStringConfigAdNetworksDetails
import com.yandex.mobile.ads.interstitial.InterstitialAd
import org.json.JSONObject
import java.lang.ref.WeakReference

class InterstitialAdData(val configHolder: InterstitialConfig5?) : BaseAdData<Any>() {

    override fun getType() = AdContentType.NORMAL
    private var cachedData: JSONObject? = null
    private var adId: String = ""
        private set
    override fun getVersion() = adId
    override fun getJsonConfig() = AdFormatType.INTERSTITIAL_AD_JSON

    override fun clear() {
        cachedData = null
    }

    override fun getData(): JSONObject? = cachedData

    override fun setRef(adView: WeakReference<Any>) {
        // parseData assigns an empty object before it parses anything, so even a parse that later
        // throws stops any further fetch until clear runs.
        if (cachedData != null) return
        if (!AdUtils.isClassPresentCached("com.yandex.mobile.ads.interstitial.InterstitialAd")) return
        val ad = adView.get() as? InterstitialAd ?: return
        val cfg = configHolder?.data ?: return

        ValueFetcher.fetch<String>(
            AdObjectType.YANDEX_INTERSTITIAL_DATA,
            ad,
            cfg.key,
            cfg.md
        )?.obj?.let { parseData(it, cfg) }
    }

    private fun parseData(json: String, cfg: RefStringConfigAdNetworksDetails) {
        try {
            cachedData = JSONObject()
            val data = JSONObject(json)
            val jsonData = data.optJSONObject(cfg.reg)
            val assets = jsonData?.optJSONArray(cfg.key)
            // cfg.ml becomes an index into the assets array; a missing entry or an out-of-range
            // index gives a null assetData, which leaves adId empty and skips the loop below.
            val assetData = assets?.optJSONObject(cfg.ml.toInt())
            adId = assetData?.optString("id").orEmpty()
            val addData = configHolder?.additionalData
            val imageId = addData?.key
            val imgData = addData?.reg
            // "key:value" pairs; both parts are empty when not configured
            val (imgSearchKey, imgSearchValue) =
                addData?.rawCidRawData?.split(":") ?: listOf("", "")
            val internalData = configHolder?.internalData
            val imgKey = internalData?.key
            val imgReg = internalData?.reg
            val (imgSearchKeyKey, imgMl) =
                internalData?.rawCidRawData?.split(":") ?: listOf("", "")
            if (internalData != null && assetData != null) {
                val iterateFor = assetData.optJSONArray(cfg.rawCidRawData)
                if (iterateFor != null) {
                    for (index in 0 until iterateFor.length()) {
                        val dataItem = iterateFor.optJSONObject(index)
                        dataItem?.run {
                            // Each item's value under imgSearchKeyKey is checked against the
                            // configured names in this order, and only the first match runs;
                            // getString throws if the item lacks imgMl, which ends the whole loop.
                            when (optString(imgSearchKeyKey)) {
                                imgKey -> cachedData?.put(imgKey, getString(imgMl))
                                imgReg -> cachedData?.put(
                                    "description", getString(imgMl)
                                )

                                imgSearchKey -> {
                                    val jsonComputedData = optJSONObject(imgMl)
                                    val images = jsonComputedData?.optJSONObject(imgSearchValue)
                                    cachedData?.put("image", images?.optString(imageId))
                                }
                            }
                        }
                    }
                }
            }

            // JSONObject.put with a null value stores nothing, so a missing landing page leaves no
            // key.
            val main = assetData?.optJSONObject(imgData)
            cachedData?.put("landing_page", main?.optString(imageId))
        } catch (e: Exception) {
            Logger2.logError(e)
        }
    }

    override fun onDestroy() {
    }
}
