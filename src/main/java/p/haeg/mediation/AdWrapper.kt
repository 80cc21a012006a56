/*
 * Adapts one ad object to the ActivityAdWatcher and AdTypeProvider contracts and answers nearly
 * every query by delegating to the AdExtractor or to the MediatorExtraData passed in. The ad
 * object is held in containerRef from construction and is handed to the extractor only when
 * onAdLoaded runs. release tears down the base watcher first, then the extractor, then the extra
 * data.
 */
package p.haeg.mediation

import android.view.ViewGroup
import com.appharbr.sdk.engine.AdSdk
import com.appharbr.sdk.engine.adformat.AdFormat
import java.lang.ref.WeakReference

internal class AdWrapper(
    adObject: Any,
    classNames: List<String>?,
    private val adFormat: AdFormat,
    private val mediatorExtraData: MediatorExtraData,
    private var extractor: AdExtractor,
    eventBus: EventBus
) : ActivityAdWatcher(classNames, eventBus), AdTypeProvider {

    init {
        // Held through a WeakReference so this wrapper does not keep the ad object alive;
        // onAdLoaded does nothing if the reference was never set.
        containerRef = WeakReference(adObject)
    }

    override fun release() {
        super.release()
        extractor.onDestroy()
        mediatorExtraData.clear()
    }

    override fun getWatchState(): AdContentType {
        return extractor.getType()
    }

    override fun getAdSdk(): AdSdk {
        return AdSdk.MYTARGET
    }

    override fun stop() {
        extractor.clear()
    }

    override fun getAdSessionId(): String? = null
    override fun getAdMarkup(): String? = null
    /**
     * Yields null rather than throwing when the mediator's ad object is not a ViewGroup.
     */
    override fun getContainer(): ViewGroup? = mediatorExtraData.adObject as? ViewGroup
    override fun getAdUnitId(): String = mediatorExtraData.adUnitId
    override fun getAdInfo(): AdDataHolder<*> = extractor
    override fun getAdType(): AdFormatType = extractor.getJsonConfig()

    override fun getRequestId(): String? {
        return extractor.getPlacement()
    }
    override fun getAdMediaId(): String? = mediatorExtraData.networkId
    override fun getAdFormatInfo(): AdSize = mediatorExtraData.getAdSize(adFormat)
    override fun getSdk(): AdSdk = mediatorExtraData.mediatorSdk

    override fun onAdLoaded(interceptResult: Any?) {
        containerRef?.let { extractor.setRef(it) }
    }

    override fun getAdId(ad: Any?): String {
        return extractor.getVersion()
    }

}
