package p.haeg.mediation

import android.view.ViewGroup
import com.appharbr.sdk.engine.AdSdk
import com.appharbr.sdk.engine.adformat.AdFormat
import java.lang.ref.WeakReference

class MediatedAdWrapper(
    adObject: Any,
    private val activityNames: List<String>?,
    private val adFormat: AdFormat,
    private val mediatorExtraData: MediatorExtraData,
    private val extractor: BaseAdData<Any?>,
    eventBus: EventBus
) : ActivityAdWatcher(
    activityNames,
    eventBus
), AdTypeProvider {

    init {
        containerRef = WeakReference(adObject)
    }

    override val container: ViewGroup?
        get() = mediatorExtraData.adObject as? ViewGroup

    override val adUnitId: String
        get() = mediatorExtraData.adUnitId

    override val adSize: AdSize
        get() = mediatorExtraData.getAdSize(adFormat)

    override val adType: AdFormatType?
        get() =  extractor.getType()

    override val mediatorId: String?
        get() = mediatorExtraData.networkId


    override val watchState: AdType
        get() = extractor.getAdContentType()
    override val adSdk: AdSdk
        get() = AdSdk.BID_MACHINE

    override fun getExtractor(): AdContainer<*> {
        return extractor
    }

    override val extractedData: String?
        get() = extractor.getExtractedValue()

    override val mediatorSdk: AdSdk
        get() = mediatorExtraData.mediatorSdk

    override val extractedText: String?
        get() = extractor.getExtractedValue()

    override fun extract() {
        extractor.reloadConfig()
    }

    override fun onAdLoaded(ad: Any?) {
        containerRef?.let { extractor.extract(it) }
    }

    override fun release() {
        super.release()
        extractor.reset()
        mediatorExtraData.clear()
    }

    override fun getParsedValue(ad: Any?): String = extractor.getParsedValue()

    override fun getAdditionalInfo(): Nothing? = null
}
