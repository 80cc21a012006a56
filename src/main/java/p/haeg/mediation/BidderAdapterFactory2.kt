/*
 * Builds the adapter for a bidding ad. It wraps the Prebid bid object in a BiddingAdNetwork,
 * stores that on the params, and picks one of three adapters by the markup kind it reports.
 */
package p.haeg.mediation

import java.lang.ref.WeakReference

class BidderAdapterFactory2(private val bidderUUID: String) : AdProvider {

    override fun create(adNetworkParams: AdNetworkParams): AdAdapterListener? {
        if (adNetworkParams.bidding == null) return null

        val prebidObject =
            PrebidHelper.getBidObject(adNetworkParams) ?: return null

        val biddingInfo = BiddingAdNetwork(adNetworkParams, bidderUUID)
        adNetworkParams.adObject = biddingInfo
        // The weak reference does not keep the bid object alive.
        biddingInfo.setRef(WeakReference(prebidObject))

        return if (biddingInfo.isVast()) {
            PrebidBannerNetwork(adNetworkParams)
        } else if (biddingInfo.isJson()) {
            PrebidBannerAdapter(adNetworkParams)
        } else {
            PrebidBannerAdapter2(adNetworkParams)
        }
    }
}
