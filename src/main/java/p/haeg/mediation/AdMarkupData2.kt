/*
 * Holds ad markup taken from a Moloco fullscreen ad. setRef finds the ad object and asks
 * AdDataExtractor for a bid-response JSON string. It reads the creative id and markup from the
 * first bid of the first seatbid, and keeps the markup only when it looks like VAST XML, which
 * switches the types to VAST and VIDEO. clear resets those fields, so a later setRef can extract
 * again.
 */
package p.haeg.mediation

import com.moloco.sdk.publisher.FullscreenAd
import java.lang.ref.WeakReference
import org.json.JSONObject

class AdMarkupData2(
    private val adNetworkData: AdNetworkConfig6?,
    private val dataRefId: AdObjectType
) : BaseAdData<Any>() {

    var renderType: AdContentType = AdContentType.HTML

    override fun getType() = renderType
    private var adRef: WeakReference<FullscreenAd?>? = null
    var bidResponse: JSONObject? = null
    var creativeId: String = ""
        private set
    override fun getVersion() = creativeId
    var adDataType: AdMarkupType2 = AdMarkupType2.MRAID
    var markupData: String? = null

    fun getPlayerData(): Nothing? = null

    override fun clear() {
        adRef?.clear()
        adRef = null
        bidResponse = null
        creativeId = ""
        markupData = null
    }

    override fun getData() = markupData

    fun isVast() = adDataType == AdMarkupType2.VAST

    override fun setRef(adView: WeakReference<Any>) {
        // Extraction runs once per filled instance: a non-blank creative id from an earlier call
        // returns early until clear empties it.
        if (creativeId.isNotBlank()) return

        if (!AdUtils.isClassPresentCached("com.moloco.sdk.publisher.FullscreenAd")) return

        adRef = WeakReference(adView.get() as? FullscreenAd)

        // A failed cast or a referent that has already been collected leaves nothing to extract
        // from.
        if (adRef?.get() == null) return

        adNetworkData?.data?.let { config ->
            AdDataExtractor.extractData(
                dataRefId,
                adRef!!.get()!!,
                config.key,
                config.md
            )?.let { extractedData ->
                extractedData.obj?.let {
                    val bidResponse = JSONObject(it)
                    // Only seatbid[0].bid[0] is read. optString yields an empty string for a
                    // missing crid or adm, and an empty adm is then dropped by the prefix check
                    // below.
                    bidResponse.optJSONArray("seatbid")?.getJSONObject(0)?.getJSONArray("bid")
                        ?.getJSONObject(0)?.let { bid ->
                            creativeId = bid.optString("crid")
                            markupData = bid.optString("adm")
                        }
                    this.bidResponse = bidResponse
                }

            }
        }

        markupData?.let {
            // The prefix check ignores case, so "<vast ..." or "<?XML ..." counts as VAST. Any
            // other markup is set to null, so getData returns null and the types keep their MRAID
            // and HTML defaults.
            if (it.startsWith("<VAST", true) || it.startsWith("<?xml", true)) {
                adDataType = AdMarkupType2.VAST
                renderType = AdContentType.VIDEO
            } else {
                markupData = null
            }
        }

    }

    override fun onDestroy() {
    }

}
