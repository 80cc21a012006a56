/*
 * Watches a Yandex banner. Ad content and state come from the extractor, while identifiers come
 * from the mediator data. The ad passed to the constructor becomes the container reference.
 * onAdLoaded hands that reference to the extractor, and release clears it and releases both the
 * extractor and the mediator data.
 */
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

    /**
     * Request id and markup below both read extractor.getData(), so they return the same string,
     * or null if it is not a String.
     */
    override fun getRequestId(): String? {
        return extractor.getData() as? String
    }

    override fun getAdMarkup(): String? {
        return extractor.getData() as? String
    }

    override fun getAdSessionId(): String? {
        return mediatorExtraData.placement
    }

    override fun getAdUnitId(): String {
        return mediatorExtraData.adUnitId
    }

    override fun getContainer(): ViewGroup? {
        return mediatorExtraData.adObject as? ViewGroup
    }

    /**
     * Always empty for this adapter.
     */
    override fun getAdMediaId(): String {
        return ""
    }

    override fun getAdFormatInfo(): AdSize {
        return AdSize(adFormat)
    }

    /**
     * This returns the mediator's SDK, while getAdSdk always returns YANDEX; getAdId compares the
     * two.
     */
    override fun getSdk(): AdSdk {
        return mediatorExtraData.mediatorSdk
    }

    override fun getAdId(ad: Any?): String {
        // An empty extractor version falls back to the mediator marker, and a null marker falls
        // back to "".
        return extractor.getVersion().ifEmpty {
            mediatorExtraData.getMarkerIfSame(getSdk(), getAdSdk()) ?: ""
        }
    }

    override fun onAdLoaded(ad: Any?) {
        // Does nothing once the container reference is gone.
        getContainerRef()?.let { extractor.setRef(it) }
    }

    override fun getAdInfo(): AdDataHolder<*> {
        return extractor
    }

    override fun stop() {
        extractor.reloadConfig()
    }

    override fun release() {
        // The superclass releases first, then the weak reference is cleared and dropped before the
        // extractor and mediator data are released.
        super.release()
        getContainerRef()?.clear()
        setContainerRef(null)
        extractor.onDestroy()
        mediatorExtraData.release()
    }

    override fun getWatchState(): AdContentType {
        return extractor.getType()
    }

    override fun getAdType(): AdFormatType? {
        return extractor.getJsonConfig()
    }
}
