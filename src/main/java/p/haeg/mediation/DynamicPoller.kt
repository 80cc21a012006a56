/*
 * Polls a supplier on a coroutine until it returns a non-null value or the periodMs window ends,
 * then passes the result to a callback. The first delay comes from stats stored as JSON under a
 * key built from primaryId, and each successful run adds its duration back. A separate watchdog
 * job cancels the poll job just after the window, and stop() cancels both jobs.
 */
package p.haeg.mediation

import com.appharbr.sdk.storage.AHStorage
import com.google.gson.Gson
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.ensureActive
import kotlinx.coroutines.isActive
import kotlinx.coroutines.launch
import kotlinx.coroutines.supervisorScope
import kotlinx.coroutines.withContext
import kotlinx.coroutines.withTimeoutOrNull

class DynamicPoller<T> private constructor(
    val params: PollerConfig
) {
    /**
     * Counts empty polls over the instance's whole life; it is never reset, so backoff steps
     * continue across the cycle.
     */
    private var attempts = 0
    /**
     * Set by loadDelay and updated by persist; it stays null when there is no usable key, so
     * nothing is saved.
     */
    private var state: DynamicPollerStats? = null
    private var pollJob: Job? = null
    private var cancelJob: Job? = null
    private var currentDelay = params.delayMs
    private var storageKey: String? = params.primaryId?.let { "dynamic_poller_durations_${it}" }

    fun start(content: () -> T?, callback: (T?) -> Unit): DynamicPoller<T> {
        pollJob = params.coroutineScope.launch(params.pollerDispatcher) {
            // The cap leaves at least 100 ms of the window for calls to content; for example, a
            // period of 1000 and a stored average of 1500 give 900.
            currentDelay = loadDelay().coerceAtMost(params.periodMs - 100)
            val (result, duration) = measure(content)
            supervisorScope {
                if (params.pollerDispatcher != params.callbackDispatcher) withContext(params.callbackDispatcher) {
                    deliver(result, duration, callback)
                } else {
                    deliver(result, duration, callback)
                }
            }
            // If stop() or the watchdog cancelled the job during delivery, the duration is not
            // saved.
            ensureActive()
            persist(duration)
        }
        return this
    }

    fun stop() {
        pollJob?.cancel()
        pollJob = null
        cancelTimeout()
    }

    private suspend fun measure(content: () -> T?): Pair<T?, Long> {
        val start = System.currentTimeMillis()
        val result = pollUntilValue(content)
        val duration = System.currentTimeMillis() - start
        cancelTimeout()
        // A null result reports -1, which persist ignores, so only successful durations feed the
        // average.
        return result to if (result != null) duration else -1L
    }

    private fun deliver(result: T?, duration: Long, callback: (T?) -> Unit) {
        acknowledge(result, duration)
        callback(result)
    }

    private fun acknowledge(result: T?, duration: Long) {
        // No-op hook for a retrieved result
        result?.let { }
    }

    private fun cancelTimeout() {
        cancelJob?.cancel()
        cancelJob = null
    }

    // Every retryCount-th attempt doubles the delay, or starts it from the attempt count when it is zero
    private fun backoff(delay: Long): Long {
        attempts++
        return if (attempts % params.retryCount == 0) {
            if (delay == 0L) attempts.toLong() else delay * 2
        } else {
            delay
        }
    }

    /**
     * Returns null when periodMs elapses, because the loop itself only ends on a non-null result
     * or cancellation.
     */
    private suspend fun pollUntilValue(content: () -> T?): T? = withTimeoutOrNull(params.periodMs) {
        scheduleCancel()
        var result: T? = null
        while (isActive) {
            // The wait comes before each call, so content is never called right away.
            delay(currentDelay)
            result = content()
            if (result != null) {
                return@withTimeoutOrNull result
            }
            currentDelay = backoff(currentDelay)
        }
        null
    }

    private fun scheduleCancel() {
        cancelJob = params.coroutineScope.launch {
            // Fires 2 ms after the timeout window as a backstop that cancels the whole poll job.
            delay(params.periodMs + 2)
            pollJob?.cancel()
        }
    }

    private fun loadDelay(): Long {
        val key = storageKey
        return if (key != null) {
            if (key.isNotBlank()) {
                val json = AHStorage.getInstance().get(key, null)
                if (json != null) {
                    val saved = Gson().fromJson(json, DynamicPollerStats::class.java)
                    if (saved != null) {
                        state = saved
                        // The configured delay is passed in, and the value returned becomes the
                        // starting delay.
                        saved.getAverageDuration(currentDelay)
                    } else {
                        state = DynamicPollerStats()
                        currentDelay
                    }
                } else {
                    state = DynamicPollerStats()
                    currentDelay
                }
            } else {
                // A blank key leaves state null, so persist stores nothing.
                currentDelay
            }
        } else {
            currentDelay
        }
    }

    private fun persist(ms: Long) {
        if (ms < 0L) return
        storageKey?.takeIf { it.isNotBlank() }?.let { key ->
            state?.let { stats ->
                stats.addDuration(ms)
                val json = Gson().toJson(stats)
                AHStorage.getInstance().put(key, json)
            }
        }
    }

    companion object {
        fun <T> create(
            dynamicPollerParams: PollerConfig,
            content: () -> T?,
            callback: (T?) -> Unit
        ): DynamicPoller<T> {
            val instance = DynamicPoller<T>(dynamicPollerParams)
            // The returned instance is already polling, and stop() is the only way to end it
            // early.
            return instance.start(content, callback)
        }
    }
}
