/*
 * Builds an interstitial adapter for a bid attached to the params, tagging it with the bidder
 * UUID.
 */
package p.haeg.mediation

import java.lang.ref.WeakReference

internal class BidderAdNetworkFactory(val bidderUUID: String) :
    AdProvider {

    override fun create(
        adNetworkParams: AdNetworkParams,
    ): AdAdapterListener? {
        // Yields null when the params carry no bidding data or no bid object is found.
        return adNetworkParams.bidding?.let {
            val bid = PrebidHelper.getBidObject(adNetworkParams)
            return@let bid?.let {
                val biddingAdNetwork = BiddingAdNetwork(
                    adNetworkParams,
                    bidderUUID
                )
                // Replaces the params' adObject before either adapter is built, so the adapter
                // receives the BiddingAdNetwork, which holds the bid only weakly.
                adNetworkParams.adObject = biddingAdNetwork
                biddingAdNetwork.setRef(WeakReference(bid))
                // A VAST bid gets the VAST adapter. Every other bid gets the GAM interstitial
                // adapter.
                if (biddingAdNetwork.isVast()) {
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
