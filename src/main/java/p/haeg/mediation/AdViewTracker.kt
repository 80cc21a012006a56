/*
 * Polls a displayed ad activity for a TextureView surface texture listener and publishes what it
 * finds as ON_AD_PLAYER_DATA_READY. onActivityReady starts a DynamicPoller built from the remote
 * poller config. Its guard runs the reflective lookup, and its success handler publishes non-null
 * results; stopPolling stops and drops it. A null activity or a null poller config starts nothing.
 */
package p.haeg.mediation

import android.app.Activity
import android.view.TextureView

import com.appharbr.sdk.configuration.model.adnetworks.RefDynamicPollerConfigAdNetworksDetails
import com.appharbr.sdk.configuration.model.adnetworks.RefGenericConfigAdNetworksDetails

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers

class AdViewTracker(
    private var pollerConfig: RefDynamicPollerConfigAdNetworksDetails?,
    private val genericConfig: RefGenericConfigAdNetworksDetails?,
    private val coroutineScope: CoroutineScope,
    private val eventBus: EventBus,
) {
    /**
     * Set by startPolling and cleared by stopPolling.
     */
    private var poller: DynamicPoller<Any>? = null

    fun onActivityReady(activity: Activity?) {
        activity?.let(::startPolling)
    }

    fun stopPolling() {
        poller?.stop()
        poller = null
    }

    /**
     * Any exception from the reflective lookup is logged and turned into null, so a failed attempt
     * yields no data.
     */
    private fun requestPlayerData(activity: Activity): Any? = try {
        ReflectionUtils
            .getCallbackOrNull(
                TextureView.SurfaceTextureListener::class.java,
                activity, genericConfig?.md
            )
    } catch (e: Exception) {
        Logger2.logException(e)
        null
    }

    private fun startPolling(activity: Activity) {
        pollerConfig?.let {
            // Timings come from the config in milliseconds; both dispatchers are
            // Dispatchers.Default, and the log tag includes the config's hash code.
            poller = DynamicPoller.create(
                PollerConfig(
                    delayMs = it.initialDelayMS,
                    periodMs = it.timeoutMS,
                    retryCount = it.delayMultiplayer,
                    coroutineScope = coroutineScope,
                    pollerDispatcher = Dispatchers.Default,
                    callbackDispatcher = Dispatchers.Default,
                    primaryId = "G_javaClass_${it.hashCode()}_exoplayer",
                    secondaryId = "Admob_GAM_Exoplayer"
                ),
                content = { requestPlayerData(activity) },
                callback = { data ->
                    if (data != null) {
                        // Null results are dropped, so subscribers only ever receive non-null
                        // data.
                        eventBus.publish(
                            AdEvent.ON_AD_PLAYER_DATA_READY,
                            data
                        )
                    }
                }
            )
        }
    }
}
