/*
 * Reads an extra response id from the ad view: an uncacheable value under MAX, a bundle string
 * otherwise. It then parses the bid with that id. A collected reference or a missing id skips
 * parsing.
 */
package p.haeg.mediation

import com.appharbr.sdk.engine.AdSdk
import java.lang.ref.WeakReference

class PrebidExtraIdResolver(
    adNetworkParams: AdNetworkParams
) : BidResponseParser(adNetworkParams) {

    override fun setRef(adView: WeakReference<Any>) {
        try {
            // Returns early once a data type is set, so repeated calls don't parse again.
            if (dataType != AdMarkupType2.UNKNOWN) return
            val weakRef = adView.get()

            val extraId: String? = weakRef?.let {
                when (adNetworkParams.mediatorExtraData.mediatorSdk) {
                    AdSdk.MAX -> getUncacheableValue(it, "PrebidMaxMediationAdapterExtraResponseId")
                    else -> getBundleString(it, "PrebidRewardedAdapterExtraId")
                }
            }

            extraId?.let { parseBidFromAdView(adView, it) }
        } catch (_: Exception) {
            // Failures are ignored.
        }
    }
}
