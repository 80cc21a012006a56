/*
 * Runs a one-shot task that, once player data arrives on the event bus, loads it into a player and
 * publishes the duration. If playback starts unmuted, it waits for both the ad params and the
 * player info, then sends one request built from the params. It subscribes to four events; a
 * block, a close, null data, null player info or a start that is not unmuted each end the task.
 * Each end goes through releaseAndFinish, which cancels the collecting job, releases the player
 * and drops the flows and listener, so later events do nothing.
 */
package p.haeg.mediation

import android.net.Uri

import com.appharbr.sdk.engine.AdBlockReason

import kotlin.coroutines.AbstractCoroutineContextElement
import kotlin.coroutines.CoroutineContext

import kotlinx.coroutines.CoroutineExceptionHandler
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.ensureActive
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.filter
import kotlinx.coroutines.flow.launchIn
import kotlinx.coroutines.flow.zip
import kotlinx.coroutines.launch
import kotlinx.coroutines.plus

class PlayerAdController(
    private val coroutineScope: CoroutineScope, private var listener: EventBus?, private var player: AdRenderer?
) : OneShotTask(), EventsDataProvider {

    private var job: Job? = null
    private val eventsData = mutableListOf<EventSubscription<*>>()

    override fun getEventsData(): MutableList<EventSubscription<*>> = eventsData

    private var paramsFlow: MutableStateFlow<AdContent?>? = MutableStateFlow(null)
    private var durationFlow: MutableStateFlow<PlayerInfo?>? = MutableStateFlow(null)

    /**
     * Any exception during flow collection is logged and then ends the task, so a failure still
     * releases the player and finishes.
     */
    private val exceptionHandler = object : AbstractCoroutineContextElement(CoroutineExceptionHandler),
        CoroutineExceptionHandler {
        override fun handleException(context: CoroutineContext, e: Throwable) {
            Logger2.logException(e)
            releaseAndFinish()
        }
    }

    override fun create(onDoneCallback: () -> Unit): OneShotTask? {
        // The task is created only when remote config is not idle, mute handling is required and a
        // player exists; otherwise the caller gets null and no events are subscribed.
        return if (!RemoteConfig.isIdle && AdMuteUtils.isMuteRequired() && player != null) {
            super.create(onDoneCallback)
            this
        } else {
            null
        }
    }

    override fun fillEventsData() {
        eventsData.add(EventSubscription(AdEvent.ON_AD_PLAYER_DATA_READY, ::onPlayerDataReady))
        eventsData.add(EventSubscription(AdEvent.ON_PARAMS_READY, ::onParamsReady))
        eventsData.add(EventSubscription(AdEvent.ON_AD_BLOCKED, ::onAdBlocked))
        eventsData.add(EventSubscription(AdEvent.ON_AD_CLOSED, ::onAdClosed))
    }

    private fun onAdBlocked(reasons: Array<AdBlockReason>) {
        releaseAndFinish()
    }

    private fun onAdClosed(closed: Any?) {
        releaseAndFinish()
    }

    private fun onParamsReady(data: AdContent?) {
        // Params may arrive before or after the player info; the StateFlow keeps the latest value
        // until the zip reads it, and after release the null flow makes this do nothing.
        paramsFlow?.value = data
    }

    override fun releaseResources() {
        job?.cancel()
        job = null

        player?.release()
        player = null

        paramsFlow = null
        durationFlow = null

        listener = null
    }

    fun releaseAndFinish() {
        releaseResources()
        finish()
    }

    private fun onPlayerDataReady(data: Any?) {
        when {
            data == null -> {
                releaseAndFinish()
            }
            player == null -> {
                releaseAndFinish()
            }
            else -> {
                player?.loadAd(data, object : AdCallback3 {
                    override fun onResult(playerInfo: PlayerInfo?) {
                        if (playerInfo == null) {
                            releaseAndFinish()
                            return
                        }
                        listener?.publish(AdEvent.ON_PLAYER_DURATION_READY, playerInfo.duration)
                        when (playerInfo.initialPlaybackState) {
                            VolumeState.UnMuted -> {
                                callCollectFlows()
                                durationFlow?.value = playerInfo
                            }
                            else -> {
                                releaseAndFinish()
                            }
                        }
                    }
                })
            }
        }
    }

    private fun callCollectFlows() {
        // Both flows are null after release, in which case the task simply finishes again.
        val dflow = durationFlow ?: let { releaseAndFinish(); return }
        val pflow = paramsFlow ?: let { releaseAndFinish(); return }
        // Reports once both the params and the player info are available
        job = pflow.filter { it != null }.zip(dflow) { params, duration ->
            when {
                params == null -> {
                    releaseAndFinish()
                    return@zip
                }
                // Only a URL with a non-file scheme replaces the params' video URL; for example,
                // an https URL is copied, while a file URL or a bare path with no scheme is left
                // out.
                duration != null && isRemoteUri(duration.videoUrl) -> {
                    params.setVideoUrl(duration.videoUrl)
                }
            }
            // The request runs in the outer scope on IO, so the release that follows, which
            // cancels this collecting job, does not stop it.
            launchParamsTask(params)
            releaseAndFinish()
            job?.ensureActive()
        }.launchIn(coroutineScope + exceptionHandler)
    }

    private fun launchParamsTask(params: AdContent) {
        coroutineScope.launch(Dispatchers.IO) {
            AdRequestManager.getInstance().sendRequest(UrlRequest(params))
        }
    }

    private fun isRemoteUri(url: String?): Boolean {
        return if (url == null) {
            false
        } else Uri.parse(url).scheme.let {
            it != null && it != "file"
        }
    }
}
