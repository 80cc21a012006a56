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
class MolocoAdAdapter(ad: Any, list: List<String>?, private val adFormat: AdFormat, private val mediatorExtraData: MediatorExtraData, private val extractor: BaseAdData<Any>, eventBus: EventBus) : ActivityAdWatcher(list, eventBus), AdTypeProvider {

    init { containerRef = WeakReference(ad) }

    override fun getCreativeId(ad: Any?): String {
        val backupBidData = extractor.getCreativeId()

        return backupBidData.ifEmpty { mediatorExtraData.getMarkerIfSame(getMediatorSdk(), getAdSdk()) ?: "" }
    }

    override fun getWatchState(): AdType = extractor.getContentType()

    override fun getAdSdk() = AdSdk.MOLOCO

    override fun releaseExtractor() = extractor.release()

    override fun getExtractorRef() = extractor

    override fun getContainer() = mediatorExtraData.getAdObject() as? ViewGroup

    override fun getDataString() = extractor.getData() as? String

    override fun getDataText() = extractor.getData() as? String

    override fun getAdType(): AdFormatType? = extractor.getFormatType()

    override fun getAdUnitId(): String = mediatorExtraData.getAdUnitId()

    override fun getPlacementId() = ""

    override fun getMediatorName() = mediatorExtraData.getNetworkId()

    override fun createFormatParams() = AdSize(adFormat)

    override fun getMediatorSdk(): AdSdk = mediatorExtraData.getMediatorSdk()

    override fun onAdLoaded(ad: Any?) {
        (containerRef)?.let { adObjRef ->
            extractor.setAdReference(adObjRef)
        }
    }

    override fun release() {
        super.release()
        (containerRef)?.clear()
        containerRef = null
        mediatorExtraData.clear()
        extractor.clearData()
    }
}
