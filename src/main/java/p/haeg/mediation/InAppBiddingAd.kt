/*
 * Adapts a Nimbus in-app bidding result to the ActivityAdWatcher and AdTypeProvider interfaces.
 * Each query is answered from the InAppBidMarkup extractor or the optional MediatorExtraData. When
 * mediatorExtraData is null, the answers fall back to an empty ad unit id, AdSdk.NONE, a null
 * container and a banner AdSize. Loading only gives the extractor a weak reference to the
 * InAppBidding, and release additionally releases the mediator data.
 */
package p.haeg.mediation

import android.view.ViewGroup
import com.appharbr.sdk.engine.AdSdk
import com.appharbr.sdk.engine.adformat.AdFormat
import com.appharbr.sdk.engine.adnetworks.inappbidding.InAppBidding
import java.lang.ref.WeakReference

internal class InAppBiddingAd(
    private val inAppBidding: InAppBidding,
    private val dataExtractor: InAppBidMarkup,
    private val mediatorExtraData: MediatorExtraData?,
    private val adType: AdFormatType?,
    eventBus: EventBus?
) : ActivityAdWatcher(null, eventBus), AdTypeProvider {

    override fun getAdSessionId(): String? = null

    override fun getAdInfo(): InAppBidMarkup = dataExtractor

    override fun getAdId(externalAdInfo: Any?): String = dataExtractor.crid

    override fun getWatchState(): AdContentType = dataExtractor.creativeType

    override fun getAdSdk(): AdSdk = AdSdk.NIMBUS

    /**
     * Null unless the mediator's ad object is a ViewGroup.
     */
    override fun getContainer(): ViewGroup? = mediatorExtraData?.adObject as? ViewGroup

    override fun getRequestId(): String? = dataExtractor.vastMarkup

    override fun getAdUnitId(): String = mediatorExtraData?.adUnitId ?: ""

    override fun getAdType(): AdFormatType? = adType

    override fun getAdMarkup(): String? = dataExtractor.mraidMarkup

    override fun getAdMediaId(): String? = mediatorExtraData?.networkId

    override fun getAdFormatInfo(): AdSize = mediatorExtraData?.getAdSize(AdFormat.BANNER) ?: AdSize(AdFormat.BANNER)

    override fun getSdk(): AdSdk = mediatorExtraData?.mediatorSdk ?: AdSdk.NONE

    /**
     * The ad argument is ignored; the weak reference lets the extractor reach the bidding object
     * without keeping it alive.
     */
    override fun onAdLoaded(ad: Any?) {
        dataExtractor.setRef(WeakReference(inAppBidding))
    }

    /**
     * Base cleanup runs before the mediator data is released.
     */
    override fun release() {
        super.release()
        mediatorExtraData?.release()
    }

    override fun stop() = Unit
}
