/*
 * Pulls two reward parts from the ad while it is being built and listens on the event bus for
 * force-close and block events. It passes the rewards once through notifyRewarded and then clears
 * all its state. The abstract extract methods run from this superclass's init, before subclass
 * property initializers, so their implementations must not rely on subclass fields.
 */
package p.haeg.mediation

import com.appharbr.sdk.engine.AdBlockReason
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import java.util.concurrent.atomic.AtomicBoolean

abstract class BaseRewardInterceptor<L : Any, R : Any>(
    val interceptorParams: MediationRewardInterceptorParams<L>
) {

    private val listeners = ArrayList<EventSubscription<*>>()
    private val activeFlag = AtomicBoolean(false)

    @Volatile private var primaryReward: L? = null
    @Volatile var secondaryReward: R? = null

    init {
        // The !! throws if the ad reference is already cleared, so the interceptor has to be built
        // while the ad is alive.
        val source = interceptorParams.adRef.get()!!
        primaryReward = extractPrimary(source)
        secondaryReward = extractSecondary(source)
        // This must come after extraction, because registration checks primaryReward.
        registerListeners()
    }

    abstract fun extractPrimary(source: Any): L?

    abstract fun extractSecondary(source: Any): R?

    abstract fun notifyRewarded(primary: L?, secondary: R?)

    /**
     * It returns early only when the interceptor is already active and both rewards are gone. A
     * second call after a release therefore does nothing, while a first call marks it active and
     * releases.
     */
    fun complete() {
        val alreadyActive = activeFlag.get()
        val hasRewards = primaryReward != null || secondaryReward != null
        if (alreadyActive && !hasRewards) return
        activeFlag.set(true)
        release()
    }

    open fun release() {
        primaryReward = null
        secondaryReward = null
        interceptorParams.clear()
        interceptorParams.eventBus.unsubscribeAll(listeners)
    }

    fun registerListeners() {
        // With no primary reward nothing is subscribed, so force-close and block events never
        // reach this interceptor.
        if (primaryReward == null) return
        listeners.add(EventSubscription<Any?>(AdEvent.BEFORE_AD_FORCE_CLOSED) { event -> beforeAdForceClose(event) })
        listeners.add(EventSubscription<Any?>(AdEvent.ON_AD_BLOCKED) { event -> onAdBlocked(event as Array<AdBlockReason>?) })
        interceptorParams.eventBus.subscribeAll(listeners)
    }

    fun isActive(): Boolean = activeFlag.get()

    // Hands both reward parts over on the main thread, then releases the interceptor
    fun scheduleReward() {
        primaryReward ?: return
        secondaryReward ?: return
        // The rewards are read again inside the coroutine because a release may null them before
        // it runs. In that case no reward is delivered.
        ScopeHolder.lazyScope.launch(Dispatchers.Main) {
            val primary = primaryReward ?: return@launch
            val secondary = secondaryReward ?: return@launch
            deliverReward(primary, secondary)
            complete()
        }
    }

    fun beforeAdForceClose(event: Any?) = scheduleReward()

    fun onAdBlocked(reasons: Array<AdBlockReason>?) {
        // Releases only when the filter says the reasons do not block. A blocked ad keeps its
        // rewards and listeners.
        if (!BlockReasonFilter.INSTANCE.isBlocking(reasons)) release()
    }

    /**
     * Because release inside this method nulls both rewards, a coroutine scheduled later stops at
     * its null checks and does not deliver twice.
     */
    @Synchronized
    fun deliverReward(primary: L?, secondary: R?) {
        notifyRewarded(primary, secondary)
        release()
    }
}
