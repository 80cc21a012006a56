/*
 * Serves an in-app bidding banner to the ActivityAdWatcher base by answering its queries from the
 * mediator extra data and the resolved bid response. When that data is missing, the identifiers
 * fall back to empty strings and the mediator SDK falls back to AdSdk.NONE. Release detaches the
 * hierarchy listener before the base release and clears the extra data after it.
 */
package p.haeg.mediation

import android.view.ViewGroup
import com.appharbr.sdk.engine.AdSdk
import com.appharbr.sdk.engine.adformat.AdFormat
import com.appharbr.sdk.engine.adnetworks.inappbidding.InAppBidding

internal class AmazonBannerAdapter2(
    val inAppBidding: InAppBidding,
    val amazonConfig: AdNetworkConfig3,
    private val mediatorExtraData: MediatorExtraData?,
    eventBus: EventBus? = null,
) : ActivityAdWatcher(null, eventBus) {

    override fun getWatchState(): AdContentType = AdContentType.HTML

    override fun getAdSessionId(): String? = mediatorExtraData?.placement

    override fun getAdUnitId(): String = mediatorExtraData?.adUnitId ?: ""

    /**
     * Each call resolves the bid response again instead of keeping it, and getAdId does the same.
     * With no response the id is an empty string.
     */
    override fun getRequestId(): String = BidResponseResolver.fetchBidResponse(inAppBidding, mediatorExtraData)?.bidId ?: ""

    override fun getAdSdk(): AdSdk = AdSdk.AMAZON

    override fun getSdk(): AdSdk = mediatorExtraData?.mediatorSdk ?: AdSdk.NONE

    override fun getAdFormatInfo(): AdSize = mediatorExtraData?.getAdSize(AdFormat.BANNER) ?: AdSize(AdFormat.BANNER)

    override fun getAdId(adObject: Any?): String {
        return BidResponseResolver.fetchBidResponse(inAppBidding, mediatorExtraData)?.crid ?: ""
    }

    override fun onAdContent(content: AdContent?): Boolean {
        // Returns true for null content, null html or blank html, and returns false only when some
        // markup text is present.
        return content?.html?.isBlank() ?: true
    }

    override fun release() {
        // Only the case where the bidding layout itself is a ViewGroup is covered.
        if (inAppBidding is ViewGroup) {
            inAppBidding.setOnHierarchyChangeListener(null)
        }
        super.release()
        mediatorExtraData?.clear()
    }

    override fun onAdLoaded(adObject: Any?) {}

    override fun getContainer(): ViewGroup? = mediatorExtraData?.adView as? ViewGroup

    override fun getAdMediaId(): String? = null

    override fun getAdMarkup(): String? = null

    override fun getAdInfo(): AdDataHolder<*>? = null

    override fun stop() {}
}
