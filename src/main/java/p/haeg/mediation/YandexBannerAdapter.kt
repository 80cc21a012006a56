package p.haeg.mediation

import android.view.ViewGroup
import com.appharbr.sdk.engine.AdSdk
import com.appharbr.sdk.engine.adformat.AdFormat
import java.lang.ref.WeakReference

class YandexBannerAdapter(
        ad: Any,
        featureList: List<String>?,
        val adFormat: AdFormat,
        val mediatorExtraData: MediatorExtraData,
        val extractor: BaseAdData<Any>,
        eventBus: EventBus
) : ActivityAdWatcher(featureList, eventBus), AdTypeProvider {

    init {
        setContainerRef(WeakReference(ad))
    }

    override fun getAdSdk(): AdSdk {
        return AdSdk.YANDEX
    }

    override fun getStringData(): String? {
        return extractor.getData() as? String
    }

    override fun getRawData(): String? {
        return extractor.getData() as? String
    }

    override fun getMediatorKey(): String? {
        return mediatorExtraData.placement
    }

    override fun getAdUnitId(): String {
        return mediatorExtraData.adUnitId
    }

    override fun getContainer(): ViewGroup? {
        return mediatorExtraData.adObject as? ViewGroup
    }

    override fun getNetworkTag(): String {
        return ""
    }

    override fun getAdSize(): AdSize {
        return AdSize(adFormat)
    }

    override fun getMediatorSdk(): AdSdk {
        return mediatorExtraData.mediatorSdk
    }

    override fun getCreativeId(ad: Any?): String {
        return extractor.getCreativeId().ifEmpty {
            mediatorExtraData.getMarkerIfSame(getMediatorSdk(), getAdSdk()) ?: ""
        }
    }

    override fun onAdLoaded(ad: Any?) {
        getContainerRef()?.let { extractor.onAdLoaded(it) }
    }

    override fun getAdContainer(): AdContainer<*> {
        return extractor
    }

    override fun pauseAd() {
        extractor.pause()
    }

    override fun release() {
        super.release()
        getContainerRef()?.clear()
        setContainerRef(null)
        extractor.release()
        mediatorExtraData.release()
    }

    override fun getAdType(): AdType {
        return extractor.getAdType()
    }

    override fun getContentType(): AdFormatType? {
        return extractor.getContentType()
    }
}
