/*
 * Keeps running counts of ad load attempts and missed ads for the interstitial format, persisted
 * through LevelPlayMissedAdStorage. When the object is first used, a coroutine restores the stored
 * counters, or writes the initial ones if none are stored. recordAd and refresh wait for that
 * coroutine before touching the counters, so their updates never run ahead of the restore. Each
 * update counts an attempt and saves. It then re-reads storage and, when the stored total is a
 * multiple of 40, sends the stats as an event and saves them again with a sync summary.
 */
package p.haeg.mediation

import com.appharbr.sdk.engine.adformat.AdFormat
import com.ironsource.mediationsdk.adunit.adapter.utility.AdInfo
import java.util.Date
import kotlin.coroutines.AbstractCoroutineContextElement
import kotlin.coroutines.CoroutineContext
import kotlinx.coroutines.CoroutineExceptionHandler
import kotlinx.coroutines.launch

object AdStatsReporter {

    /**
     * Holds only a timestamp at first, and is replaced by the stored object once the load
     * coroutine finds one.
     */
    private var stats: LevelPlayMissedAdData = LevelPlayMissedAdData(
        timeOfDataCollection = System.currentTimeMillis()
    )

    private val errorHandler: CoroutineExceptionHandler =
        object : AbstractCoroutineContextElement(CoroutineExceptionHandler),
            CoroutineExceptionHandler {
            override fun handleException(context: CoroutineContext, exception: Throwable) {
                // Suppress uncaught exceptions in coroutines
            }
        }

    /**
     * Launched when the object is initialized, with exceptions routed to errorHandler; join
     * returns even if the load fails, so callers then carry on with the in-memory stats.
     */
    private val loaded = ScopeHolder.lazyScope.launch(errorHandler) {
            val storedStats = LevelPlayMissedAdStorage.loadMissedAd(AdFormat.INTERSTITIAL)
            if (storedStats != null) {
                setStats(storedStats)
            } else {
                saveStats()
            }
    }

    fun getErrorHandler(): CoroutineExceptionHandler = errorHandler

    /**
     * Example: with a total of 79 and 3 missed, this becomes 80 and 4 and is saved; reportIfDue
     * then reads a stored total of 80, and 80 % 40 == 0, so a report is sent.
     */
    suspend fun recordAd(adInfo: AdInfo) {
        loaded.join()
        stats.missedAdCounter += 1
        stats.missedAdInstanceNameList.add(describeAd(adInfo))
        recordAttempt()
        saveStats()
        reportIfDue()
    }

    suspend fun refresh() {
        loaded.join()
        recordAttempt()
        saveStats()
        reportIfDue()
    }

    /**
     * Replaces the whole object rather than merging it.
     */
    fun setStats(newStats: LevelPlayMissedAdData) {
        stats = newStats
    }

    private fun describeAd(info: AdInfo): String =
        "inst[${info.instanceName}] | Ad[${info.adNetwork}]"

    private fun reportIfDue() {
        val storedData = LevelPlayMissedAdStorage.loadMissedAd(AdFormat.INTERSTITIAL) ?: return
        // Runs right after saveStats, so the stored total matches the in-memory one; 120 reports,
        // 121 does not.
        if (storedData.totalLoadedAdCounter % 40 == 0) {
            logStats(storedData)

            // Built from the in-memory counters before stats is swapped for the reloaded object.
            storedData.lastSyncedData =
                "TotalAds[${stats.totalLoadedAdCounter}] \nMissedAds[${stats.missedAdCounter}] \nLastSentDate[${Date()}]"

            // Adopting the reloaded object makes lastSyncedData part of what the next saveStats
            // writes.
            stats = storedData
            saveStats()
        }
    }


    private fun recordAttempt() {
        stats.totalLoadedAdCounter += 1
        stats.timeOfDataCollection = System.currentTimeMillis()
    }

    private fun logStats(storedData: LevelPlayMissedAdData) {
        Logger.sendEvent(ErrorType.LP_STAT, storedData.toString())
    }

    private fun saveStats() {
        LevelPlayMissedAdStorage.storeMissedAd(stats)
    }
}
