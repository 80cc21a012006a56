/*
 * Uploads abnormal-ad records kept in a lazily built AbnormalAdStore, and marks old records in
 * that store, each on a coroutine in ScopeHolder.lazyScope. sendAbNormalAds loops: it takes a
 * batch from the store, sends it through AbnormalAdEndpoint, and deletes that batch only when the
 * endpoint reports success.
 */
package p.haeg.mediation

import com.appharbr.sdk.network.endpoints.AbnormalAdEndpoint
import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.cancel
import kotlinx.coroutines.isActive
import kotlinx.coroutines.launch

internal object AdLoadScheduler {

    /**
     * Shared by both methods and built on first use by either.
     */
    private val abNormalDataHandler by lazy { AbnormalAdStore() }

    fun sendAbNormalAds(dispatcher: CoroutineDispatcher) {
        ScopeHolder.lazyScope.launch(dispatcher) {
            var shouldKeepRetrying = true
            // Sends stored batches until none are left, the store says to stop, or the endpoint stops it.
            while (isActive && shouldKeepRetrying) {
                // first tells whether the loop may go on after this batch; second holds the ads to
                // send, and an empty list ends the loop at once.
                val data = abNormalDataHandler.queryRecentAds()
                if (data.second.isEmpty()) break
                shouldKeepRetrying = data.first
                val ads = data.second

                val endPoint = AbnormalAdEndpoint(ads)
                executeEndPoint(endPoint) { state, _, _ ->
                    when (state) {
                        ConfigResult.SUCCESS -> {
                            abNormalDataHandler.deleteAbnormalAds(data.second)
                        }

                        ConfigResult.FAILURE -> {
                            // A failure sets the flag back to true, overriding a false that the
                            // store returned for this batch.
                            shouldKeepRetrying = true
                        }

                        ConfigResult.FAILURE_AND_STOP -> {
                            // Cancels the launched coroutine, so isActive turns false and the
                            // while loop stops.
                            cancel()
                        }

                        else -> {}
                    }
                }
            }
        }
    }

    fun sendAbNormalAdsAfterDelay(
        delayTime: Long,
        dispatcher: CoroutineDispatcher = Dispatchers.IO,
    ) {
        // Only calls markOldAdsKilled with delayTime on the given dispatcher; nothing is sent
        // here.
        ScopeHolder.lazyScope.launch(dispatcher) {
            abNormalDataHandler.markOldAdsKilled(delayTime)
        }
    }
}
