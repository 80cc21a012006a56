/*
 * Interstitial adapter whose task exists only when remote config sets a positive delay for its ad
 * network. The base create builds the task first. The delay is then raised to at least
 * timeProvider.getFcMaxTime() and stored as publisherTimeout, and a non-positive result discards
 * the task.
 */
package p.haeg.mediation

import com.appharbr.sdk.engine.AdSdk
import com.appharbr.sdk.engine.adformat.AdFormat
import kotlinx.coroutines.CoroutineScope
import kotlin.math.max

internal class InterstitialDelayedRequest(
    eventBus: EventBus?,
    coroutineScope: CoroutineScope,
    mediation: AdSdk,
    adNetwork: AdSdk,
    classNameList: List<String>
) : AdAdapter(
    eventBus = eventBus,
    coroutineScope = coroutineScope,
    mediation = mediation,
    adNetwork = adNetwork,
    adFormat = AdFormat.INTERSTITIAL,
    classNameList = classNameList
) {

    override fun create(onDoneCallback: () -> Unit): OneShotTask? {
        return super.create(onDoneCallback)?.also {
            val configDelay = RemoteConfig.sharedState.interstitialTimeouts?.get(adNetwork)?.toLong() ?: 0L
            // only networks with a configured delay get a task
            if (configDelay <= 0) {
                return null
            }
            // Example: a configured delay of 3000 with a max time of 5000 gives a publisherTimeout
            // of 5000.
            publisherTimeout = max(configDelay, timeProvider.getFcMaxTime())
            if (publisherTimeout <= 0) {
                return null
            }
        }
    }
}
