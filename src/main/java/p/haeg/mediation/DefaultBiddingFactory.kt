/*
 * Builds an ad result for an in-app bidding response. Each call gives the bidding data its own
 * parameters and an event bus on a new coroutine scope. The result pairs a native JSON mapper with
 * a Prebid wrapper around a network that carries the raw ad.
 */
package p.haeg.mediation

import com.appharbr.sdk.engine.adnetworks.inappbidding.InAppBidding

class DefaultBiddingFactory: BiddingResolver {

    override fun resolveBidding(
        networkObject: Any?,
        bidding: InAppBidding?,
        mediatorExtraData: MediatorExtraData,
        nativeFormatClass: AdFormatType,
        rawAd: String?,
    ): AdResult3? {
        // A null bidding or null raw ad returns null before any parameters or scope are created.
        if (bidding == null) return null
        if (rawAd == null) return null
        val adNetworkParams = AdNetworkParams(
            AdConfig3(),
            mediatorExtraData,
            networkObject,
            EventBus(ScopeHolder.createScope()),
            null,
            null,
            bidding,
        )
        return AdResult3(
            NativeAdJsonMapper(),
            PrebidAdWrapper(
                bidding,
                null,
                BiddingAdNetwork(adNetworkParams, rawAd),
                mediatorExtraData,
                nativeFormatClass,
                null,
            ),
        )
    }
}
