package p.haeg.mediation

import android.view.ViewGroup
import com.appharbr.sdk.engine.AdSdk
import com.appharbr.sdk.engine.adformat.AdFormat
import com.appharbr.sdk.engine.adnetworks.inappbidding.InAppBidding
import com.appharbr.sdk.engine.listeners.AHListener
import java.lang.ref.WeakReference
import kotlinx.coroutines.CoroutineScope

internal class AdNetworkParams(
    private val adUnitConfig: AdConfig3?,
    private val mediatorExtraData: MediatorExtraData,
    adView: Any?,
    private val eventBus: EventBus,
    private val listener: AHListener? = null,
    private val viewabilityTracker: AdVerificationListener? = null,
    private val bidding: InAppBidding? = null,
) {
    companion object {
        fun create(): AdNetworkParams {
            return AdNetworkParams(
                AdConfig3(),
                MediatorExtraData(AdSdk.NONE, Any(), AdFormat.BANNER),
                null,
                EventBus(ScopeHolder.createScope()),
            )
        }
    }

    private val scope: CoroutineScope = ScopeHolder.createScope()
    private var adViewRef: WeakReference<Any?> = WeakReference(adView)
    private var adUnitId: String = ""
    private var container: ViewGroup? = null
    private var adObject: AdContainer<*>? = null
    private var loaded: Boolean = false
    private var result: Any? = null


    fun getScope() = scope
    fun getAdUnitConfig() = adUnitConfig
    fun getMediatorExtraData() = mediatorExtraData
    fun getEventBus() = eventBus
    fun getListener() = listener
    fun getViewabilityTracker() = viewabilityTracker
    fun getBidding() = bidding
    fun hasBidding() = bidding != null
    fun getAdView() = adViewRef.get()
    fun setAdView(adView: Any) {
        adViewRef = WeakReference(adView)
    }

    fun getAdUnitId() = adUnitId
    fun setAdUnitId(value: String) {
        adUnitId = value
    }

    fun getContainer() = container
    fun setContainer(value: ViewGroup?) {
        container = value
    }

    fun getAdObject() = adObject
    fun setAdObject(value: AdContainer<*>?) {
        adObject = value
    }

    fun isLoaded() = loaded
    fun setLoaded(value: Boolean) {
        loaded = value
    }

    fun getResult() = result
    fun setResult(value: Any?) {
        result = value
    }

    fun destroy() {
        mediatorExtraData.clear()
        adViewRef.clear()
        viewabilityTracker?.stop()
        adObject = null
        ScopeHolder.cancelScope(scope)
    }
}
