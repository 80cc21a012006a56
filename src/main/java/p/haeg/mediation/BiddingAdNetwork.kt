/*
 * Loads a bid for the wrapped ad view under the bidder UUID given at construction, and drops any
 * exception the load throws.
 */
package p.haeg.mediation

import java.lang.ref.WeakReference

internal class BiddingAdNetwork(
    adnetworkParams: AdNetworkParams,
    val bidderUUID: String,
) : PrebidAdNetworkData(adnetworkParams) {

    override fun setRef(adView: WeakReference<Any>) {
        try {
            loadBidWithUuid(adView, bidderUUID)
        } catch (e: Exception) {
            // failures are ignored
        }
    }

}
