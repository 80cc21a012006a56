/*
 * Looks up the prebid object for a mediated ad through the in-app bidding instance, keyed by the
 * mediator's ad format and ad unit id.
 */
package p.haeg.mediation

import com.appharbr.sdk.engine.adnetworks.inappbidding.InAppBidding

internal object PrebidHelper {

    fun getBidObject(adNetworkParams: AdNetworkParams?): Any? {
        return adNetworkParams?.run { findPrebidObject(bidding, mediatorExtraData) }
    }

    /**
     * Yields null when bidding or the mediator data is missing; getBidObject also yields null for
     * null params.
     */
    fun findPrebidObject(bidding: InAppBidding?, mediatorExtraData: MediatorExtraData?): Any? =
        if (bidding != null && mediatorExtraData != null) {
            bidding.getPrebidObject(
                mediatorExtraData.adFormat,
                mediatorExtraData.adUnitId
            )
        } else {
            null
        }
}
