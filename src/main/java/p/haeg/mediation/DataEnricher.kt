/*
 * Runs a list of value producers on a dispatcher, caches their results by key, and fills each
 * submitted AdContent from that cache before calling back. While the cache is empty, or while a
 * run is in flight, submissions are queued under the instance lock. The first queued submission
 * launches a job. When that job completes, the lock is taken, the job reference is cleared, and
 * every queued request is applied and answered in order.
 */
package p.haeg.mediation

import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch
import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.CopyOnWriteArrayList

abstract class DataEnricher(private val dispatcher: CoroutineDispatcher) {

    private val pendingRequests = CopyOnWriteArrayList<EnrichmentCallbackData>()
    private val enrichedValues =
        ConcurrentHashMap<EnricherKey, Any>()

    @Volatile
    private var enrichmentJob: Job? = null

    @Synchronized
    private fun enqueueRequest(
        params: AdContent,
        callback: DataEnricherCallback,
        enricherKeys: List<EnricherKey>,
        enrichmentList: List<DataEnricherParams>
    ) {
        pendingRequests.add(EnrichmentCallbackData(params, callback, enricherKeys))
        // Only the submission that starts the job supplies the producers. Producer lists from
        // submissions queued during the run are not executed.
        if (enrichmentJob != null) return

        enrichmentJob = launchEnrichment(enrichmentList)

        enrichmentJob?.invokeOnCompletion {
            synchronized(this@DataEnricher) {
                enrichmentJob = null
                // Callbacks run while the instance lock is held, so a submit from another thread
                // waits on enqueueRequest until they finish.
                pendingRequests.forEach { processRequest(it) }
                pendingRequests.clear()
            }
        }
    }

    private fun launchEnrichment(dataFields: List<DataEnricherParams>) =
        ScopeHolder.lazyScope.launch(dispatcher) {
            for (field in dataFields) {
                // Null results are not stored. If every producer returns null, the cache stays
                // empty, and the next submit queues again and launches a new run.
                field.function.invoke()?.let {
                    try {
                        enrichedValues[field.type] = it
                    } catch (e: Exception) {
                        Logger2.logException(e)
                    }
                }
            }
        }


    private fun processRequest(data: EnrichmentCallbackData) {
        EnrichedDataApplier.applyEnrichedData(data.params, data.enricherKeys, enrichedValues)
        data.callback.onResult(data.params)
    }


    fun submit(
        param: AdContent,
        dataEnricherCallback: DataEnricherCallback,
        vararg enrichments: Pair<EnricherKey, () -> Any?>
    ) {

        val enrichmentTypes: List<EnricherKey> = enrichments.map { it.first }

        val latestList = enrichments.map {
            DataEnricherParams(it.first, it.second)
        }

        val isEnrichedEmpty = enrichedValues.isEmpty()

        if (isEnrichedEmpty || enrichmentJob != null) {
            return enqueueRequest(param, dataEnricherCallback, enrichmentTypes, latestList)
        } else {
            // Once the cache has values and no job is running, the producers passed in are not
            // invoked; the cached values are applied and the callback fires synchronously on the
            // caller's thread.
            EnrichedDataApplier.applyEnrichedData(param, enrichmentTypes, enrichedValues)
            return dataEnricherCallback.onResult(param)
        }
    }

}
