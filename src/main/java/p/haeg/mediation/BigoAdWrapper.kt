package p.haeg.mediation

import android.view.ViewGroup
import com.appharbr.sdk.engine.AdSdk
import com.appharbr.sdk.engine.adformat.AdFormat
import java.lang.ref.WeakReference

class BigoAdWrapper(
    ad: Any,
    val networkIds: List<String>?,
    private val adFormat: AdFormat,
    private val mediatorExtraData: MediatorExtraData,
    private var extractor: BaseAdData<Any>,
    eventBus: EventBus
) : ActivityAdWatcher(networkIds, eventBus), AdTypeProvider {

    init {
        setContainerRef(WeakReference(ad))
    }

    override fun getAdSourceName(ad: Any?): String = extractor.getAdSourceName()
    override fun getWatchState(): AdType = extractor.getWatchState()
    override fun getSdk(): AdSdk = AdSdk.BIGO_ADS
    override fun startLoading() = extractor.startLoading()
    override fun getContainer(): ViewGroup? = (mediatorExtraData.adView as? ViewGroup)
    override fun getNetworkName(): String? = extractor.getNetworkName()
    override fun getAdUnitId(): String = mediatorExtraData.adUnitId
    override fun getExtractor(): BaseAdData<Any> = extractor
    override fun getAdType(): AdFormatType? = extractor.getAdType()
    override fun getAdId(): String? = extractor.getAdId()

    override fun getDebugLabel(): String = ""
    override fun getMediationId(): String? = mediatorExtraData.networkId
    override fun getAdSize(): AdSize = mediatorExtraData.getAdSize(adFormat)
    override fun getMediatorSdk(): AdSdk = mediatorExtraData.mediatorSdk

    override fun onAdLoaded(ad: Any?) {
        getContainerRef()?.let { ref ->
            extractor.onAdLoaded(ref)
        }
    }

    override fun release() {
        super.release()
        getContainerRef()?.clear()
        setContainerRef(null)
        mediatorExtraData.release()
        extractor.release()
    }
}
