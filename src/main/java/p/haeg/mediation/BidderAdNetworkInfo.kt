package p.haeg.mediation

class BidderAdNetworkInfo(
    val nativeAdAdapter: BiddingResolver?,
    val bidderUUID: String
) : AdProvider {

    // A bidder entry provides no adapter of its own
    override fun create(adNetworkParams: AdNetworkParams): AdAdapterListener? {
        return null
    }
}
