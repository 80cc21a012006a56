/*
 * Works out which ad network won a LevelPlay mediation for a tracked ad. trackAd clears earlier
 * state and, if the listener class exists, launches a coroutine that polls the listeners found by
 * reflection. Polling looks for a SHOWING or SHOW listener whose impression has the tracked
 * auction id, and runs until timeoutMillis passes or no listener is still loading. If polling
 * finds no winner, detectWinner picks one from matching loaded impressions by precision,
 * comparator order and a unityads revenue rule. The callback gets the winner with flag false, or
 * the tracked ad info with flag true, and matchesWinnerNetwork later compares ads against the
 * stored winner.
 */
package p.haeg.mediation

import com.ironsource.mediationsdk.adunit.adapter.listener.NetworkInitializationListener
import com.ironsource.mediationsdk.adunit.adapter.utility.AdInfo
import com.ironsource.mediationsdk.impressionData.ImpressionData
import java.util.concurrent.CancellationException
import kotlinx.coroutines.CoroutineExceptionHandler
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.ensureActive
import kotlinx.coroutines.isActive
import kotlinx.coroutines.launch
import kotlinx.coroutines.withTimeoutOrNull

class WinnerDetector(
        private val scope: CoroutineScope?,
        private val callback: ((AdInfo?, Boolean) -> Unit)?,
        private val timeoutMillis: Long
) {

    /**
     * Volatile so the value written by the detection coroutine is visible to matchesWinnerNetwork.
     */
    @Volatile private var winnerNetwork: String? = null
    private var currentAdInfo: AdInfo? = null
    private var job: Job? = null
    /**
     * Null means not looked up yet, so reset forces a new reflective lookup for the next ad.
     */
    private var listeners: Set<NetworkInitializationListener>? = null

    /**
     * Failures of the detection job still reach the callback with the fallback flag; cancellations
     * are ignored, and nothing is sent when no ad is tracked.
     */
    private val exceptionHandler = CoroutineExceptionHandler { _, throwable ->
        currentAdInfo?.takeIf { throwable !is CancellationException }?.let { callback?.invoke(it, true) }
    }

    @Synchronized
    fun matchesWinnerNetwork(adInfo: AdInfo?): Boolean {
        // Until a winner has been recorded, every check returns false and nothing is reported.
        if (winnerNetwork.isNullOrBlank()) return false
        val isWinner = adInfo?.let { it.adNetwork == winnerNetwork } ?: false
        if (adInfo != null) {
            reportWinnerCheck(isWinner, adInfo)
        }
        return isWinner
    }

    private fun reportWinnerCheck(isWinner: Boolean, adInfo: AdInfo) {
        // Runs asynchronously in its own scope: a match refreshes stats, a mismatch records the
        // ad.
        ScopeHolder.lazyScope.launch(AdStatsReporter.getErrorHandler()) {
            if (isWinner) AdStatsReporter.refresh() else AdStatsReporter.recordAd(
                    adInfo
            )
        }
    }

    private fun safeCallback(adInfo: AdInfo?) {
        // Throws if the scope was cancelled, so a cancelled detection never reaches the callback.
        if (scope == null) return
        scope.ensureActive()
        if (adInfo != null) {
            // Set before the callback so matchesWinnerNetwork already matches while the callback
            // runs.
            winnerNetwork = adInfo.adNetwork
            callback?.invoke(adInfo, false)
        } else {
            callback?.invoke(currentAdInfo, true)
        }
    }

    private fun reset() {
        winnerNetwork = null
        listeners = null
        currentAdInfo = null
    }

    private val className =
            "com.ironsource.mediationsdk.adunit.adapter.listener.NetworkInitializationListener"
    /**
     * If the SDK instance is null, null is cached and the lookup is tried again on the next call.
     */
    private fun getListeners(): Set<NetworkInitializationListener>? {
        return listeners
                ?: run {
                    val rawListeners = ActivityTracker.getInstance().getSdkInstance()
                    val listenersSet =
                            rawListeners?.let {
                                ReflectionUtils.findAllFields(NetworkInitializationListener::class.java, it, 6).toSet()
                            }

                    listeners = listenersSet
                    listenersSet
                }
    }

    fun trackAd(adInfo: AdInfo, intervalMs: Long) {
        // Drops any earlier winner and listener cache so this ad is judged on fresh state.
        reset()
        currentAdInfo = adInfo

        // Without the ironSource listener class, detection cannot run, so the ad is reported at
        // once with the fallback flag.
        if (!AdUtils.isClassPresentCached(className)) {
            callback?.invoke(adInfo, true)
            return
        }
        job =
                scope?.launch(exceptionHandler) {
                    // A timeout also lands here, because withTimeoutOrNull yields null, which maps
                    // to false.
                    if (!awaitWinner(intervalMs)) {
                        ensureActive()
                        detectWinner()
                    }
                }
    }

    private suspend fun awaitWinner(intervalMs: Long): Boolean {
        return withTimeoutOrNull(timeoutMillis) {
            if (!isActive) return@withTimeoutOrNull false

            scope?.ensureActive()
            // The first status check waits one interval.
            delay(intervalMs)

            while (true) {
                val foundDetails = mutableListOf<LevelPlayAdDetails>()
                val listeners = getListeners()
                listeners?.forEach { listener ->
                    val statusEnum = ActivityTracker.getInstance().mapToEnum(listener)
                    if (statusEnum != null) {
                        foundDetails.add(LevelPlayAdDetails(statusEnum.name, listener))
                    }
                }
                // get the winner ad network listener
                val adNetworkListener =
                        foundDetails
                                .firstOrNull { it.status == "SHOWING" }
                                ?.adNetworkListener
                                ?: foundDetails.firstOrNull { it.status == "SHOW" }?.let {
                                    it.adNetworkListener
                                }

                // report duplicate SHOWING / SHOW statuses
                reportDuplicateStatuses(foundDetails)

                // if we have one, check against the current ad info and return the winner
                if (adNetworkListener != null) {
                    val listenerImp =
                            toImpressionData(adNetworkListener)?.takeIf {
                                it.auctionId == currentAdInfo?.auctionId
                            }
                    if (listenerImp != null) {
                        safeCallback(AdInfo(listenerImp))
                        return@withTimeoutOrNull true
                    }
                }
                // check for active adapters that could possibly load an ad
                val isActiveListenerFound =
                        foundDetails.any { it.status == "LOADING" || it.status == "INIT_IN_PROGRESS" }
                if (!isActiveListenerFound) {
                    return@withTimeoutOrNull false
                }

                if (!isActive) {
                    return@withTimeoutOrNull false
                }
                scope?.ensureActive()
                delay(intervalMs)
            }
            return@withTimeoutOrNull false
        }
                ?: false
    }

    private fun reportDuplicateStatuses(foundDetails: List<LevelPlayAdDetails>) {
        val showing = foundDetails.filter { it.status == "SHOWING" }
        if (showing.size > 1) {
            logUnusualStatuses("SHOWING", showing)
        }

        val show = foundDetails.filter { it.status == "SHOW" }
        if (show.size > 1) {
            logUnusualStatuses("SHOW", show)
        }
    }

    private fun detectWinner() {
        // Early exit if we don't have any listeners.
        val listeners = getListeners()

        // With no listeners, the tracked ad info is reported with the fallback flag.
        if (listeners.isNullOrEmpty()) {
            if (scope == null) return
            scope.ensureActive()
            callback?.invoke(currentAdInfo, true)
            return
        }

        // Prepare for winner selection.
        val loadedImpressionCandidates = mutableListOf<ImpressionData>()

        // Iterate over listeners and collect candidates.
        for (listener in listeners) {
            val statusEnum = ActivityTracker.getInstance().mapToEnum(listener)

            // A SHOW or SHOWING listener without a matching auction id does not end the loop; the
            // remaining listeners are still checked.
            when (statusEnum?.name) {
                "SHOW", "SHOWING" -> {
                    // If we found an ad already shown, use it immediately as the winner.

                    val shownImpression = findMatchingImpression(listener)
                    if (shownImpression != null) {
                        safeCallback(AdInfo(shownImpression))
                        return
                    }
                }
                "LOADED" -> {
                    // Collect loaded ads as potential winner candidates.
                    findMatchingImpression(listener)?.let { loadedImpressionCandidates.add(it) }
                }
                else -> {
                    // Other states are ignored.
                }
            }
        }

        // add current impression_data if it exists
        addCurrentImpression(loadedImpressionCandidates)

        // Prepare to select the winning impression based on precision.
        var currentHighestImpression: ImpressionData? = null

        // Select candidates with BID precision, fallback to RATE precision if none found.
        val bidCandidates = loadedImpressionCandidates.filter { it.precision == "BID" }
        // BID candidates take priority; RATE candidates are used only when no BID candidate
        // exists.
        val rateCandidates = loadedImpressionCandidates.filter { it.precision == "RATE" }

        // Pick the last candidate in comparator order.
        currentHighestImpression =
                when {
                    // Sorting and taking the last element picks the greatest candidate by
                    // ImpressionComparator.
                    bidCandidates.isNotEmpty() ->
                            bidCandidates.sortedWith(ImpressionComparator()).lastOrNull()
                    rateCandidates.isNotEmpty() ->
                            rateCandidates.sortedWith(ImpressionComparator()).lastOrNull()
                    else -> null
                }

        // prefer the unityads impression when its revenue equals the selected one
        val selectedWinningImpression =
                selectWinningImpression(loadedImpressionCandidates, currentHighestImpression)

        // Report the selected impression; without one, the callback gets the current ad info.
        safeCallback(selectedWinningImpression?.let { AdInfo(it) })
    }

    private fun addCurrentImpression(loadedImpressionCandidates: MutableList<ImpressionData>) =
            currentAdInfo?.let { adInfo ->
                toImpressionData(adInfo)?.let { loadedImpressionCandidates.add(it) }
            }

    private fun toImpressionData(any: Any?): ImpressionData? {
        return ReflectionUtils.findObject(ImpressionData::class.java, any, 1)
    }

    private fun findMatchingImpression(listener: NetworkInitializationListener): ImpressionData? {
        val impData = toImpressionData(listener)
        // When both auction ids are null, the impression still counts as a match.
        return if (impData?.auctionId == currentAdInfo?.auctionId) {
            impData
        } else {
            null
        }
    }

    /** Cancel the winner detection and clear the tracked state. */
    fun cancel() {
        // Cancellation interrupts a pending delay or ensureActive, so no callback follows.
        job?.cancel()
        reset()
    }

    private fun selectWinningImpression(
            candidates: List<ImpressionData>,
            fallback: ImpressionData?
    ): ImpressionData? {
        // Only the first unityads candidate is compared.
        val unityBid =
                candidates.firstOrNull { it.adNetwork == "unityads" }
                        ?: return fallback // No Unity ad; no need to compare

        // For example, unityads revenue 0.5 against selected revenue 0.5 picks unityads; 0.4
        // against 0.5 keeps the selected impression; with no selected impression and a non-null
        // unityads revenue the result is null.
        val isUnityFixApplied = unityBid.revenue == fallback?.revenue

        // If the Unity revenue differs, fall back
        return if (isUnityFixApplied) unityBid else fallback
    }

    private fun logUnusualStatuses(enumStatus: String, foundDetails: List<LevelPlayAdDetails>) {
        // Logs each duplicate listener's impression data on its own line; the winner choice is not
        // affected.
        val listeners = foundDetails.map { detail -> toImpressionData(detail.adNetworkListener) }
        Logger.sendEventWithLabel(
                ErrorType.LEVELPLAY_MEDIATION_PROBLEM,
                "We have unusual multiple enum status[$enumStatus] while detecting winner of LevelPlay mediation: ${currentAdInfo}",
                listeners.joinToString(separator = "\n")
        )
    }
}
