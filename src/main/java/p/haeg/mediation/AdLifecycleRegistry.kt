/*
 * Keeps a process-wide map from weak references of ad objects to their lifecycle observers, so
 * callers that hold only the ad can query or tear down its observer. Observers are added and
 * removed by the WeakReference they supply themselves. Lookups by ad scan the keys and compare
 * referents by identity, because WeakReference does not override equals and a new reference to the
 * same ad would not match as a key.
 */
package p.haeg.mediation

import androidx.lifecycle.Lifecycle
import com.appharbr.sdk.engine.lifecycle.AdLifecycleObserver
import java.lang.ref.WeakReference
import java.util.concurrent.ConcurrentHashMap

internal object AdLifecycleRegistry {
    fun register(adLifecycleObserver: AdLifecycleObserver) {
        adLifecycleObserver.getAdReference()?.let {
            adLifecycleObserverMap[it] = adLifecycleObserver
        }
    }

    fun unregister(adLifecycleObserver: AdLifecycleObserver) {
        adLifecycleObserver.getAdReference()?.let {
            // Removal only succeeds when the observer returns the same WeakReference instance it
            // returned at registration, since keys match by identity.
            adLifecycleObserverMap.remove(it)
        }
    }

    /**
     * Acts on the first entry whose referent is the ad, calling release before removing it.
     */
    fun release(ad: Any) {
        adLifecycleObserverMap.entries
            .firstOrNull { (key, _) ->
                key.get() === ad
            }
            ?.let { (key, _) ->
                adLifecycleObserverMap[key]?.release()
                adLifecycleObserverMap.remove(key)
            }
    }

    /**
     * True only when the observer's lifecycle is still reachable and in STARTED or RESUMED. A null
     * ad, no matching entry or a cleared lifecycle reference gives false, and so does a lifecycle
     * in CREATED.
     */
    fun isLifecycleActive(ad: Any?): Boolean {
        ad ?: return false
        return adLifecycleObserverMap
            .keys
            .firstOrNull { weakRef ->
                weakRef.get() === ad
            }?.let { extractedKey ->
                adLifecycleObserverMap[extractedKey]?.getLifecycleReference()?.let { reference ->
                    val lifecycle = reference.get()
                    lifecycle?.currentState?.let { currentState ->
                        currentState == Lifecycle.State.STARTED || currentState == Lifecycle.State.RESUMED
                    }
                }
            } ?: false
    }

    /**
     * Unlike release, this disposes and removes every entry whose referent is obj. Removing while
     * iterating is allowed by ConcurrentHashMap's weakly consistent key iterator.
     */
    fun disposeFor(obj: Any?) {
        obj ?: return
        adLifecycleObserverMap.keys.forEach { key ->
            if (key.get() === obj) {
                adLifecycleObserverMap[key]?.dispose()
                adLifecycleObserverMap.remove(key)
            }
        }
    }

    /**
     * Only the methods above touch this map, so an entry whose ad was garbage collected stays
     * until it is removed explicitly.
     */
    private val adLifecycleObserverMap = ConcurrentHashMap<WeakReference<Any>, AdLifecycleObserver>()
}
