/*
 * Holds settings for a poller: the start delay, the period between attempts, the retry count, the
 * scope and dispatchers to run on, and two optional ids. By default it starts at once, repeats
 * every 150 ms, and retries 3 times.
 */
package p.haeg.mediation

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers

class PollerConfig(
    val delayMs: Long = 0,
    val periodMs: Long = 150,
    val retryCount: Int = 3,
    val coroutineScope: kotlinx.coroutines.CoroutineScope,
    val pollerDispatcher: kotlinx.coroutines.CoroutineDispatcher = kotlinx.coroutines.Dispatchers.Default,
    val callbackDispatcher: kotlinx.coroutines.CoroutineDispatcher = kotlinx.coroutines.Dispatchers.Default,
    val primaryId: String? = null,
    val secondaryId: String? = null,
) {
    /**
     * For callers that give every timing and id value but no dispatchers; both dispatchers become
     * Dispatchers.Default.
     */
    constructor(
        delayMs: Long,
        periodMs: Long,
        retryCount: Int,
        coroutineScope: CoroutineScope,
        primaryId: String?,
        secondaryId: String?,
    ) : this(
        delayMs,
        periodMs,
        retryCount,
        coroutineScope,
        Dispatchers.Default,
        Dispatchers.Default,
        primaryId,
        secondaryId
    )
}
