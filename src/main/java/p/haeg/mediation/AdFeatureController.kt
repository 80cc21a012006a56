/*
 * Builds and tracks the feature objects for one ad. When adParams is non-null, it creates an
 * abnormal-ad flow, a player controller and, for interstitial or rewarded formats only, a format
 * adapter, and keeps each one whose create returns non-null. The callback passed to each create
 * appends a name to featureNamesFlow. An AllFeaturesCollector watches that flow and publishes the
 * all-done event once the name count reaches the feature count. releaseAll unsubscribes and frees
 * every feature and the params.
 */
package p.haeg.mediation

import com.appharbr.sdk.engine.adformat.AdFormat
import com.appharbr.sdk.engine.features.abnormalads.AbNormalAdFlow
import kotlinx.coroutines.Job
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.launch

class AdFeatureController(var adParams: AdConfig5?) {

    /**
     * Set to null by releaseAll, which is why every read uses a safe call.
     */
    var features: MutableList<OneShotTask>? = mutableListOf()
    /**
     * Each += builds a new, longer list, so every append is a distinct StateFlow value that the
     * collector sees.
     */
    val featureNamesFlow = MutableStateFlow<List<String>>(ArrayList())
    var collectionJob: Job? = null

    init {
        adParams?.apply {
            AbNormalAdFlow(presentationAdFormat).create {
                featureNamesFlow.value += AbNormalAdFlow::class.java.simpleName
            }?.also { features?.add(it) }
            PlayerAdController(scope, eventBus, playerMuter).create {
                featureNamesFlow.value += PlayerAdController::class.java.simpleName
            }?.also { features?.add(it) }
            // Only interstitial and rewarded get a third feature, so a banner ends with at most
            // two features.
            when (presentationAdFormat) {
                AdFormat.INTERSTITIAL ->
                    InterstitialDelayedRequest(eventBus, scope, mediationSdk, adSdk, displayActivityClassNameList)
                AdFormat.REWARDED ->
                    RewardedAdAdapter(eventBus, scope, mediationSdk, adSdk, displayActivityClassNameList, adUnitId)
                else -> null
            }?.create {
                featureNamesFlow.value += AdAdapter::class.java.simpleName
            }?.also { features?.add(it) }
            // Runs after every feature has been added, so each EventsDataProvider among them gets
            // subscribed.
            fillEventsData()
        }
        // Runs even when adParams is null: the list is then empty, the first empty emission meets
        // 0 >= 0, no event is published since adParams is null, and the job is cancelled.
        startCollecting()
    }

    fun cancelJob() {
        collectionJob?.cancel()
        collectionJob = null
    }

    fun getFirstAdAdapter(): AdAdapter? {
        // Returns null when no AdAdapter was created or after releaseAll.
        return features?.filterIsInstance<AdAdapter>()?.getOrNull(0)
    }

    fun getFirstPlayerAdController(): PlayerAdController? {
        return features?.filterIsInstance<PlayerAdController>()?.getOrNull(0)
    }

    fun hasAdAdapter(): Boolean {
        return getFirstAdAdapter() != null
    }

    /**
     * Returns null when there is no adapter to trigger.
     */
    fun triggerAdAdapter(): Unit? {
        return getFirstAdAdapter()?.trigger()
    }

    fun triggerPlayerAdController(): Unit? {
        return getFirstPlayerAdController()?.releaseAndFinish()
    }

    fun startCollecting() {
        // The collector receives this coroutine's scope so it can check for cancellation before
        // publishing.
        collectionJob = ScopeHolder.lazyScope.launch {
            featureNamesFlow.collect(AllFeaturesCollector(this@AdFeatureController, this))
        }
    }

    fun releaseAll() {
        // Collection stops first, so no all-done event is published while features are being torn
        // down.
        cancelJob()
        features?.forEach { feature ->
            if (feature is EventsDataProvider) {
                // Unsubscribes before clearing, because unsubscribeAll is given the same
                // eventsData collection.
                adParams?.eventBus?.unsubscribeAll(feature.eventsData)
                feature.eventsData.clear()
            }
            feature.releaseResources()
        }
        features?.clear()
        // After this, the getters return null and the trigger and fill methods do nothing.
        features = null
        adParams?.release()
        adParams = null
    }

    fun fillEventsData() {
        features?.forEach { feature ->
            if (feature is EventsDataProvider) {
                // Each provider fills its own event data before that data is subscribed on the
                // bus.
                feature.fillEventsData()
                adParams?.eventBus?.subscribeAll(feature.eventsData)
            }
        }
    }
}
