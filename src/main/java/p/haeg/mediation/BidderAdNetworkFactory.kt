package p.haeg.mediation

import java.lang.ref.WeakReference

class BidderAdNetworkFactory(val bidderUUID: String) :
    AdProvider {

    override fun create(
        adNetworkParams: AdNetworkParams,
    ): AdAdapterListener? {
        return adNetworkParams.bidding?.let {
            val bid = PrebidHelper.getBidObject(adNetworkParams)
            return@let bid?.let {
                val biddingAdNetwork = BiddingAdNetwork(
                    adNetworkParams = adNetworkParams,
                    bidderId = bidderUUID
                )
                adNetworkParams.setAdView(biddingAdNetwork)
                biddingAdNetwork.loadBid(WeakReference(bid))
                if (biddingAdNetwork.isVastAd()) {
                    PrebidInterstitialVastAdapter(
                        adNetworkParams = adNetworkParams,
                    )
                } else {
                    PrebidGamInterstitialAdapter(
                        adNetworkParams = adNetworkParams,
                    )
                }
            }
        }
    }
}
