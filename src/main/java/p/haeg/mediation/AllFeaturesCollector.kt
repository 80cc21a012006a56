/*
 * Receives feature-name lists and, once enough names have arrived, publishes the all-done event
 * and stops collection.
 */
package p.haeg.mediation

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.ensureActive
import kotlinx.coroutines.flow.FlowCollector

class AllFeaturesCollector(
    private val controller: AdFeatureController,
    private val scope: CoroutineScope
) : FlowCollector<List<String>> {
    override suspend fun emit(value: List<String>) {
        onFeaturesUpdated(value)
    }

    private suspend fun onFeaturesUpdated(names: List<String>) {
        // Does nothing after the controller has been released and features is null.
        val total = controller.features?.size ?: return
        // With 3 features, a list of 2 names does nothing and a list of 3 names publishes.
        if (names.size >= total) {
            // Throws if the collecting coroutine was already cancelled, so no event follows a
            // cancelJob.
            scope.ensureActive()
            controller.adParams?.eventBus?.publish(AdEvent.ON_ALL_FEATURES_DONE, true)
            controller.cancelJob()
        }
    }
}
