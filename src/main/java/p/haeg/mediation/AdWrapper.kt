package p.haeg.mediation

import android.view.ViewGroup
import com.appharbr.sdk.engine.AdSdk
import com.appharbr.sdk.engine.adformat.AdFormat
import java.lang.ref.WeakReference

class AdWrapper(
    adObject: Any,
    classNames: List<String>?,
    private val adFormat: AdFormat,
    private val mediatorExtraData: MediatorExtraData,
    private var extractor: AdExtractor,
    eventBus: EventBus
) : ActivityAdWatcher(classNames, eventBus), AdTypeProvider {

    init {
        containerRef = WeakReference(adObject)
    }

    override fun release() {
        super.release()
        extractor.release()
        mediatorExtraData.clear()
    }

    override fun getContentType(): AdType {
        return extractor.contentType
    }

    override fun getSdk(): AdSdk {
        return AdSdk.MYTARGET
    }

    override fun reset() {
        extractor.reset()
    }

    override fun getClassNames(): Void? = null
    override fun getAdResult(): Void? = null
    override fun getContainer(): ViewGroup? = mediatorExtraData.container as? ViewGroup
    override fun getAdUnitId(): String = mediatorExtraData.adUnitId
    override fun getAdContainer(): AdContainer<*> = extractor
    override fun getAdType(): AdFormatType = extractor.formatType

    override fun getPlacementId(): String? {
        return extractor.getPlacementId()
    }
    override fun getNetworkTag(): String? = mediatorExtraData.networkTag
    override fun getAdSize(): AdSize = mediatorExtraData.getAdSize(adFormat)
    override fun getMediatorSdk(): AdSdk = mediatorExtraData.mediatorSdk

    override fun onAdLoaded(interceptResult: Any?) {
        containerRef?.let { extractor.extract(it) }
    }

    override fun getAdInfo(ad: Any?): String {
        return extractor.getDisplayName()
    }

}
