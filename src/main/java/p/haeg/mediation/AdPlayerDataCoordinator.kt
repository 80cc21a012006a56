package p.haeg.mediation

import com.appharbr.sdk.engine.AdBlockReason
import kotlinx.coroutines.Job
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.filterNotNull
import kotlinx.coroutines.flow.launchIn
import kotlinx.coroutines.flow.zip

/**
 * Coordinates the interaction between ad event bus and player data handling.
 *
 * This class listens for both ad player readiness and ad blocked events,
 * and combines their results to decide whether [blockFunction] is invoked
 * with the player data.
 *
 * @property eventBus The central event bus for subscribing to ad-related events.
 * @property playerParams Configuration parameters including coroutine scope.
 * @property blockFunction A function that reacts to player data when the ad was blocked.
 */
internal class AdPlayerDataCoordinator(
    private val eventBus: EventBus,
    private val playerParams: PlayerParams,
    private val blockFunction: (Any?) -> Unit
) {
    private val subscriptions = mutableListOf<EventSubscription<*>>()
    private var collectJob: Job? = null
    private val playerDataState = MutableStateFlow<Any?>(null)
    private val blockedReasons = MutableStateFlow<Array<AdBlockReason>?>(null)

    init {
        registerSubscriptions()
        subscribePlayerFlows()
    }

    /**
     * Zips the player data and block reason flows.
     * Invokes [blockFunction] with the player data when the block reasons are not empty.
     */
    private fun subscribePlayerFlows() {
        collectJob = playerDataState.filterNotNull().zip(blockedReasons.filterNotNull()) { playerData, reasons ->
            if (reasons != null) {
                if (reasons.isNotEmpty()) {
                    blockFunction(playerData)
                }
                reasons
            } else null
        }.launchIn(playerParams.coroutineScope)
    }

    /**
     * Cancels all active subscriptions and stops any ongoing collections.
     * Should be called when this coordinator is no longer needed.
     */
    fun release() {
        collectJob?.cancel()
        collectJob = null
        eventBus.unsubscribeAll(subscriptions)
        subscriptions.clear()
    }

    /**
     * Registers listeners on the [eventBus] for specific ad events.
     */
    private fun registerSubscriptions() {
        subscriptions.apply {
            add(EventSubscription(AdEvent.ON_AD_PLAYER_DATA_READY, this@AdPlayerDataCoordinator::onPlayerDataReady))
            add(EventSubscription(AdEvent.ON_AD_BLOCKED, this@AdPlayerDataCoordinator::onAdBlocked))
        }
        eventBus.subscribeAll(subscriptions)
    }

    /**
     * Handler called when player data is available.
     *
     * @param data The player data object.
     */
    private fun onPlayerDataReady(data: Any?) {
        playerDataState.value = data
    }

    /**
     * Handler called when ad blocking info is available.
     *
     * @param reasons Array of reasons for why the ad might be blocked.
     */
    private fun onAdBlocked(reasons: Array<AdBlockReason>?) {
        blockedReasons.value = reasons
    }
}
