/*
 * Adapts a mediated ad to the activity watcher. It holds the ad weakly, answers queries from
 * MediatorExtraData and the extractor, and passes lifecycle events on. onAdLoaded hands the stored
 * reference to extractor.setRef, and after that getRequestId and getAdMarkup return the
 * extractor's session value while getAdId returns its version. release clears the watcher, then
 * the extractor, then the extra data.
 */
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
    private val extractor: BaseAdData<Any>,
    eventBus: EventBus
) : ActivityAdWatcher(
    activityNames,
    eventBus
), AdTypeProvider {

    init {
        // A weak reference, so this wrapper does not by itself keep the ad object reachable.
        containerRef = WeakReference(adObject)
    }

    /**
     * Returns null when the ad object is not a ViewGroup.
     */
    override fun getContainer(): ViewGroup? = mediatorExtraData.adObject as? ViewGroup

    override fun getAdUnitId(): String = mediatorExtraData.adUnitId

    override fun getAdFormatInfo(): AdSize = mediatorExtraData.getAdSize(adFormat)

    override fun getAdType(): AdFormatType? = extractor.getJsonConfig()

    override fun getAdMediaId(): String? = mediatorExtraData.networkId


    override fun getWatchState(): AdContentType = extractor.getType()
    override fun getAdSdk(): AdSdk = AdSdk.BID_MACHINE

    override fun getAdInfo(): AdDataHolder<*> {
        return extractor
    }

    override fun getRequestId(): String? = extractor.getSessionId()

    override fun getSdk(): AdSdk = mediatorExtraData.mediatorSdk

    override fun getAdMarkup(): String? = extractor.getSessionId()

    override fun stop() {
        // Only reloads the extractor config; no extracted state is cleared.
        extractor.reloadConfig()
    }

    override fun onAdLoaded(ad: Any?) {
        // Uses the stored reference and ignores the `ad` argument; it does nothing when
        // containerRef is null.
        containerRef?.let { extractor.setRef(it) }
    }

    override fun release() {
        super.release()
        extractor.clear()
        mediatorExtraData.clear()
    }

    override fun getAdId(ad: Any?): String = extractor.getVersion()

    override fun getAdSessionId(): String? = null
}
