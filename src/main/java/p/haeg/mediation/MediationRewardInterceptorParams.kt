/*
 * Bundles what a reward interceptor needs. clear empties both weak references and leaves the bus,
 * scope and config untouched.
 */
package p.haeg.mediation

import java.lang.ref.WeakReference
import kotlinx.coroutines.CoroutineScope

data class MediationRewardInterceptorParams<T>(
    val adRef: WeakReference<Any>,
    val eventBus: EventBus,
    val coroutineScope: CoroutineScope,
    val config: AdConfig2,
    val rewardListenerRef: WeakReference<T>?
) {
    fun clear() {
        adRef.clear()
        rewardListenerRef?.clear()
    }
}
