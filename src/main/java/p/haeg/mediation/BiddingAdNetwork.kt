package p.haeg.mediation

import java.lang.ref.WeakReference

internal class BiddingAdNetwork(
    adnetworkParams: AdNetworkParams,
    val bidderUUID: String,
) : AdNetworkBaseAdapter(adnetworkParams) {

    override fun loadBid(adView: WeakReference<Any>) {
        try {
            loadBidWithUuid(adView, bidderUUID)
        } catch (e: Exception) {
            // failures are ignored
        }
    }

}
