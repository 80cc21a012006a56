package p.haeg.mediation

import android.view.ViewGroup
import com.appharbr.sdk.engine.AdSdk
import com.appharbr.sdk.engine.adformat.AdFormat
import com.appharbr.sdk.engine.adnetworks.inappbidding.InAppBidding

class AmazonBannerAdapter2(
    val inAppBidding: InAppBidding,
    val amazonConfig: AdNetworkConfig3,
    private val mediatorExtraData: MediatorExtraData?,
    eventBus: EventBus? = null,
) : ActivityAdWatcher(scope = null, eventBus = eventBus) {

    override val watchState: AdType = AdType.HTML

    override val mediatorAdUnitId: String?
        get() = mediatorExtraData?.placement

    override val adUnitId: String
        get() = mediatorExtraData?.adUnitId ?: ""

    override val bidId: String
        get() = BidResponseResolver.fetchBidResponse(inAppBidding, mediatorExtraData)?.bidId ?: ""

    override val adSdk: AdSdk = AdSdk.AMAZON

    override val mediatorSdk: AdSdk
        get() = mediatorExtraData?.mediatorSdk ?: AdSdk.NONE

    override val adPayload: AdSize
        get() = mediatorExtraData?.getAdSize(AdFormat.BANNER) ?: AdSize(AdFormat.BANNER)

    override fun getCreativeId(adObject: Any?): String {
        return BidResponseResolver.fetchBidResponse(inAppBidding, mediatorExtraData)?.crid ?: ""
    }

    override fun onAdContent(content: AdContent?): Boolean {
        return content?.data?.isBlank() ?: true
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

    override val container: ViewGroup?
        get() = mediatorExtraData?.adView as? ViewGroup

    override val adView: Void? = null

    override val adWebView: Void? = null

    override fun onAdDismissed() {}
}
