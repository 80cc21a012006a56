/*
 * Adapts a loaded Moloco ad to the activity watcher. The ad is held weakly in containerRef, and
 * most queries are answered from the extractor or the mediator extra data. onAdLoaded hands that
 * weak reference to the extractor. release clears the reference, the extra data and the extractor,
 * after the parent's release.
 */
package p.haeg.mediation

import android.view.ViewGroup
import com.appharbr.sdk.engine.AdSdk
import com.appharbr.sdk.engine.adformat.AdFormat
import java.lang.ref.WeakReference

/**
 * Ad watcher for Moloco ads.
 *
 * Reads its data from the extractor and from the mediator extra data.
 */
internal class MolocoAdAdapter(ad: Any, list: List<String>?, private val adFormat: AdFormat, private val mediatorExtraData: MediatorExtraData, private val extractor: BaseAdData<Any>, eventBus: EventBus) : ActivityAdWatcher(list, eventBus), AdTypeProvider {

    /**
     * A weak reference, so the watcher does not keep the ad object alive.
     */
    init { containerRef = WeakReference(ad) }

    override fun getAdId(ad: Any?): String {
        val backupBidData = extractor.getVersion()

        // An empty version falls back to the marker, and a null marker gives "". For example,
        // version "" with marker null returns "".
        return backupBidData.ifEmpty { mediatorExtraData.getMarkerIfSame(getSdk(), getAdSdk()) ?: "" }
    }

    override fun getWatchState(): AdContentType = extractor.getType()

    override fun getAdSdk() = AdSdk.MOLOCO

    override fun stop() = extractor.onDestroy()

    override fun getAdInfo() = extractor

    override fun getContainer() = mediatorExtraData.getAdObject() as? ViewGroup

    /**
     * The request id and the ad markup both cast the same extractor data. Each is null when that
     * data is not a String.
     */
    override fun getRequestId() = extractor.getData() as? String

    override fun getAdMarkup() = extractor.getData() as? String

    override fun getAdType(): AdFormatType? = extractor.getJsonConfig()

    /**
     * A missing ad unit id becomes an empty string, not null.
     */
    override fun getAdUnitId(): String = mediatorExtraData.getAdUnitId() ?: ""

    override fun getAdSessionId() = ""

    override fun getAdMediaId() = mediatorExtraData.getNetworkId()

    override fun getAdFormatInfo() = AdSize(adFormat)

    override fun getSdk(): AdSdk = mediatorExtraData.getMediatorSdk()

    /**
     * Does nothing once release has nulled containerRef.
     */
    override fun onAdLoaded(ad: Any?) {
        (containerRef)?.let { adObjRef ->
            extractor.setRef(adObjRef)
        }
    }

    override fun release() {
        super.release()
        (containerRef)?.clear()
        // Nulled after clearing so that later onAdLoaded calls skip the extractor.
        containerRef = null
        mediatorExtraData.clear()
        extractor.clear()
    }
}
