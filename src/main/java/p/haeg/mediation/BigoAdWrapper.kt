/*
 * Adapts a Bigo ad to the activity ad watcher: the mediator extra data answers unit, network, size
 * and SDK queries, and the extractor answers ids, type, markup and state. The ad is held only
 * through a weak container reference, which is passed to the extractor on load.
 */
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
        // Holding the ad weakly means this wrapper does not keep it alive, so the reference may be
        // cleared before onAdLoaded runs.
        setContainerRef(WeakReference(ad))
    }

    override fun getAdId(ad: Any?): String = extractor.getVersion()
    override fun getWatchState(): AdContentType = extractor.getType()
    override fun getAdSdk(): AdSdk = AdSdk.BIGO_ADS
    override fun stop() = extractor.reloadConfig()
    override fun getContainer(): ViewGroup? = (mediatorExtraData.adView as? ViewGroup)
    override fun getRequestId(): String? = extractor.getSessionId()
    override fun getAdUnitId(): String = mediatorExtraData.adUnitId ?: ""
    override fun getAdInfo(): BaseAdData<Any> = extractor
    override fun getAdType(): AdFormatType? = extractor.getJsonConfig()
    override fun getAdMarkup(): String? = extractor.getAdId()

    override fun getAdSessionId(): String = ""
    override fun getAdMediaId(): String? = mediatorExtraData.networkId
    override fun getAdFormatInfo(): AdSize = mediatorExtraData.getAdSize(adFormat)
    override fun getSdk(): AdSdk = mediatorExtraData.mediatorSdk

    override fun onAdLoaded(ad: Any?) {
        getContainerRef()?.let { ref ->
            extractor.setRef(ref)
        }
    }

    override fun release() {
        // Teardown runs after the parent's release. Clearing and nulling the reference makes a
        // later onAdLoaded do nothing, and the extra data and extractor are released last.
        super.release()
        getContainerRef()?.clear()
        setContainerRef(null)
        mediatorExtraData.release()
        extractor.onDestroy()
    }
}
