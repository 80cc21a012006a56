/*
 * Reads Prebid's winning bid from a banner, interstitial or rewarded ad unit while the ad data
 * type is still unknown, parsing its adm and keeping its crid as raw data.
 */
package p.haeg.mediation

import org.prebid.mobile.api.rendering.BannerView
import org.prebid.mobile.api.rendering.InterstitialAdUnit
import org.prebid.mobile.api.rendering.RewardedAdUnit
import java.lang.ref.WeakReference

class PrebidWinningBidReader(adNetworkParams: AdNetworkParams) : PrebidAdNetworkData(
    adNetworkParams
) {

    override fun setRef(adView: WeakReference<Any>) {
        try {
            if (dataType == AdMarkupType2.UNKNOWN && adView.get() != null) {
                // Any other object type yields a null bid, so nothing is parsed.
                val winningBid = when (val obj = adView.get()) {
                    is BannerView -> obj.bidResponse.winningBid
                    is InterstitialAdUnit -> obj.bidResponse.winningBid
                    is RewardedAdUnit -> obj.bidResponse.winningBid
                    else -> null
                }
                winningBid?.apply {
                    parseResponse(adm)
                    rawData = crid
                }
            }
        } catch (ex: Exception) {
            // failures while reading the winning bid are ignored
        }
    }
}
