/*
 * Holds optional header-bidding details for an ad: bidder, vendor, CPM and currency, all null by
 * default.
 */
package p.haeg.mediation

data class HeaderBiddingProperties(
    val biddingName: String? = null,
    val vendorName: String? = null,
    val cpm: Double? = null,
    val currency: String? = null
)
