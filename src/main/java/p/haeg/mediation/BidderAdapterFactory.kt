package p.haeg.mediation

import java.lang.ref.WeakReference

class BidderAdapterFactory(private val bidderUUID: String) : AdProvider {
    /**
     * Creates a [PrebidRewardedVastAdapter] for the given [AdNetworkParams].
     *
     * @param adNetworkParams The parameters for the ad network request.
     * @return A [PrebidRewardedVastAdapter], or null if no bidding data or no bid object is available.
     */
    override fun create(adNetworkParams: AdNetworkParams): AdAdapterListener? {

        if (adNetworkParams.bidding == null) {
            return null
        }

        val bidObject = PrebidHelper.getBidObject(adNetworkParams) ?: return null

        val bid = BiddingAdNetwork(adNetworkParams, bidderUUID).also {
            adNetworkParams.adObject = it
        }

        bid.setRef(WeakReference<Any>(bidObject))

        return PrebidRewardedVastAdapter(adNetworkParams)
    }
}
