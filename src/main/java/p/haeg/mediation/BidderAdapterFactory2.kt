package p.haeg.mediation

import java.lang.ref.WeakReference

class BidderAdapterFactory2(private val bidderUUID: String) : AdProvider {

    override fun create(adNetworkParams: AdNetworkParams): AdAdapterListener? {
        if (adNetworkParams.bidding == null) return null

        val prebidObject =
            PrebidHelper.instance.getBidObject(adNetworkParams) ?: return null

        val biddingInfo = BiddingAdNetwork(adNetworkParams, bidderUUID)
        adNetworkParams.bidding = biddingInfo
        biddingInfo.loadBid(WeakReference(prebidObject))

        return if (biddingInfo.isBannerNetwork()) {
            PrebidBannerNetwork(adNetworkParams)
        } else if (biddingInfo.isBannerAdapter()) {
            PrebidBannerAdapter(adNetworkParams)
        } else {
            PrebidBannerAdapter2(adNetworkParams)
        }
    }
}
