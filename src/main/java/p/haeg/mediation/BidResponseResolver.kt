package p.haeg.mediation

import com.amazon.device.ads.DTBAdResponse
import com.appharbr.sdk.engine.adformat.AdFormat
import com.appharbr.sdk.engine.adnetworks.inappbidding.InAppBidding

/**
 * Utility to resolve bid responses from the bidding engine based on ad network params.
 *
 * This helper centralizes the logic to fetch and cast Amazon bid responses.
 */
object BidResponseResolver {

    /**
     * Resolves a DTBAdResponse from a bidding engine when available.
     *
     * @param bidding The InAppBidding manager instance (from mediator params)
     * @param event The mediator extra data containing the ad unit ID and ad format
     * @return The resolved DTBAdResponse if present and matching; otherwise null
     */
    fun fetchBidResponse(bidding: InAppBidding?, event: MediatorExtraData?): DTBAdResponse? {
        return event?.let {
            getAmazonResponse(bidding, it.adFormat, it.adUnitId)
        }
    }

    /**
     * Convenience overload that accepts the standard AdNetworkParams carrier and uses its
     * bidding and extra-data fields.
     */
    fun resolveFromParams(params: AdNetworkParams?): DTBAdResponse? {
        return params?.let { fetchBidResponse(it.bidding, it.mediatorExtraData) }
    }

    /**
     * Retrieves the Amazon DTBAdResponse held by the bidding engine for the given format and ad unit.
     */
    fun getAmazonResponse(
        bidding: InAppBidding?,
        adFormat: AdFormat,
        mediationAdUnitId: String
    ): DTBAdResponse? {
        if (AdUtils.isClassPresentCached("com.amazon.device.ads.DTBAdResponse")) {
            val amazonObject = bidding?.getAmazonObject(adFormat, mediationAdUnitId)
            return amazonObject as? DTBAdResponse
        }
        return null
    }

}
