/*
 * Presents a prebid in-app bidding ad to the activity watcher, answering format, id, markup and
 * content-type queries from the mediator extra data and the data extractor. onAdLoaded points the
 * extractor at the prebid object found for this bid, so extractor-backed getters reflect that
 * object only after loading. release clears the hierarchy listener, runs the base release, then
 * releases the mediator data.
 */
package p.haeg.mediation

import android.view.ViewGroup
import com.appharbr.sdk.engine.AdSdk
import com.appharbr.sdk.engine.adformat.AdFormat
import com.appharbr.sdk.engine.adnetworks.inappbidding.InAppBidding
import java.lang.ref.WeakReference

internal class PrebidAdWrapper(
    val inAppBidding: InAppBidding,
    extraAdObjects: List<String>?,
    private val dataExtractor: PrebidAdNetworkData,
    val mediatorExtraData: MediatorExtraData?,
    val formatType: AdFormatType?,
    eventBus: EventBus?
) : ActivityAdWatcher(extraAdObjects, eventBus),
    AdTypeProvider {

    override fun getAdType(): AdFormatType? = formatType

    /**
     * Empty when there is no mediator data. getAdSdk always reports PREBID, while getSdk reports
     * the mediator or NONE.
     */
    override fun getAdUnitId(): String = mediatorExtraData?.adUnitId ?: ""

    override fun getAdSdk(): AdSdk = AdSdk.PREBID

    override fun getSdk(): AdSdk = mediatorExtraData?.mediatorSdk ?: AdSdk.NONE

    override fun getAdFormatInfo(): AdSize = mediatorExtraData?.getAdSize(AdFormat.BANNER) ?: AdSize(AdFormat.BANNER)

    /**
     * The session id is the mediator's placement.
     */
    override fun getAdSessionId(): String? = mediatorExtraData?.placement

    override fun getAdMarkup(): String? = dataExtractor.mraidMarkup

    /**
     * The request id is the VAST XML held by the extractor.
     */
    override fun getRequestId(): String? = dataExtractor.vastXml

    override fun onAdLoaded(ad: Any?) {
        // The ad argument is ignored. The object found from the bidding view is held weakly, so
        // the extractor does not keep it alive.
        dataExtractor.setRef(
            WeakReference<Any>(
                PrebidHelper.findPrebidObject(inAppBidding, mediatorExtraData)
            )
        )
    }

    override fun getAdInfo(): PrebidAdNetworkData {
        return dataExtractor
    }

    override fun getAdMediaId(): String? {
        return null
    }

    override fun getAdId(extraAdObject: Any?): String {
        return dataExtractor.rawData
    }

    override fun getContainer(): ViewGroup? {
        // Null when the ad view is absent or not a ViewGroup.
        return mediatorExtraData?.adView as? ViewGroup
    }

    override fun getWatchState(): AdContentType {
        return dataExtractor.contentType
    }

    override fun stop() {}

    override fun release() {
        (inAppBidding as? ViewGroup)?.setOnHierarchyChangeListener(null)
        super.release()
        mediatorExtraData?.release()
    }
}
