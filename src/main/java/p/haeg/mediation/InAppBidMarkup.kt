/*
 * Lazily reads the Nimbus bid for these params and classifies its markup. setRef loads only while
 * the markup type is still UNKNOWN. loadBidMarkup records the crid and sets video or normal
 * creative type. parseMarkup then marks markup with an XML prolog as VAST and anything else as
 * MRAID, overriding the creative type to HTML. The passed weak reference is not read, and getData
 * always returns null.
 */
package p.haeg.mediation

import com.adsbynimbus.openrtb.response.BidResponse
import com.appharbr.sdk.engine.adnetworks.inappbidding.InAppBidding
import java.lang.ref.WeakReference

class InAppBidMarkup(private val adNetworkParams: AdNetworkParams) : AdDataHolder<InAppBidding> {
    var crid: String = ""
        private set
    var creativeType: AdContentType = AdContentType.UNKNOWN
        private set
    private var markupType: AdMarkupType2 = AdMarkupType2.UNKNOWN
    var vastMarkup: String? = null
        private set
    var mraidMarkup: String? = null
        private set

    private fun parseMarkup(markup: String?) {
        markup?.let {
            try {
                // Example: "<?xml version=..." becomes VAST, while "<VAST ..." without a prolog
                // becomes MRAID.
                if (it.startsWith("<?xml")) {
                    markupType = AdMarkupType2.VAST
                    vastMarkup = it
                } else {
                    markupType = AdMarkupType2.MRAID
                    mraidMarkup = it
                    creativeType = AdContentType.HTML
                }
            } catch (_: Exception) {
            }
        }
    }

    private fun loadBidMarkup(): String? {
        val bid: BidResponse = NimbusResponseProvider.getResponse(adNetworkParams)?.bid ?: return null
        val bidMarkup = bid.markup
        bid.crid?.let {
            // Keeps the tag and everything after it, so "a<crid>b" becomes "<crid>b".
            crid = if (it.contains("<crid>")) it.substring(it.indexOf("<crid>"), it.length) else it
        }
        creativeType = if (bid.type == "video") AdContentType.VIDEO else AdContentType.NORMAL

        return bidMarkup
    }

    fun isVast() = markupType == AdMarkupType2.VAST

    override fun setRef(inAppBiddingWeakRef: WeakReference<InAppBidding>) {
        // With no response or null markup the type stays UNKNOWN, so the next setRef call tries
        // again.
        if (markupType == AdMarkupType2.UNKNOWN) {
            parseMarkup(loadBidMarkup())
        }
    }

    override fun getData(): Nothing? = null
}
