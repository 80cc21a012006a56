/*
 * Resolves an instance of a requested class from a source object on a coroutine and hands it to a
 * callback on playerParams.callbackDispatcher. loadAndDeliver launches a job in
 * playerParams.coroutineScope. The job first searches the activity or view tree for an existing
 * view, then builds one through ReflectionUtils.createInstance. A non-null result is delivered at
 * once. On null, a DynamicPoller keeps retrying the resolution if poller params exist; otherwise
 * null is delivered. release2 stops the poller and cancels only the most recently launched job.
 */
package p.haeg.mediation

import android.app.Activity
import android.view.View
import android.view.ViewGroup
import java.util.concurrent.CancellationException
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.ensureActive
import kotlinx.coroutines.isActive
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

/**
 * Base class for loading a player-dependent object asynchronously using coroutines.
 */
abstract class PlayerLoader(
    val playerParams: PlayerParams
) : AdPlayerConfigHolder(playerParams) {

    private var job: Job? = null
    private var playerHolder: DynamicPoller<*>? = null

    /**
     * Matches on the class's fully qualified name. A provider that is neither an Activity nor a
     * ViewGroup is passed to the tree search as null. Cancellation is rethrown so the enclosing
     * coroutine still stops, while other errors are logged and give null.
     */
    private fun <T> findActivityView(viewClassFromObjectMD: Class<T>, activityProvider: Any?): View? {
        return try {
            val found = if (activityProvider is Activity) {
                ViewFinder.findByClassName(activityProvider, arrayOf(viewClassFromObjectMD.name))
            } else {
                ViewFinder.findInTreeByClassName(activityProvider as? ViewGroup, arrayOf(viewClassFromObjectMD.name))
            }
            found
        } catch (t: Throwable) {
            if (t is CancellationException) throw t
            Logger2.logError(t)
            null
        }
    }

    /**
     * A FrameLayout subclass with an Activity source passes. A plain View class or a String source
     * fails and goes straight to createTarget.
     */
    private fun <T> canHostView(viewClassFromObjectMD: Class<T>, activityProvider: Any?): Boolean {
        return ViewGroup::class.java.isAssignableFrom(viewClassFromObjectMD) &&
                (activityProvider is Activity || activityProvider is ViewGroup)
    }

    /**
     * Tries search first and then creation. Any exception from either is logged and gives null,
     * which makes loadAndDeliver poll or deliver null.
     */
    private fun <T> resolveTarget(viewClassFromObjectMD: Class<T>, activityProvider: Any?): T? {
        return try {
            if (canHostView(viewClassFromObjectMD, activityProvider)) {
                (findActivityView(viewClassFromObjectMD, activityProvider) ?: createTarget(
                    viewClassFromObjectMD,
                    activityProvider
                )) as T?
            } else {
                createTarget(viewClassFromObjectMD, activityProvider)
            }
        } catch (t: Exception) {
            Logger2.logError(t)
            null
        }
    }

    /**
     * Uses the reflectionId from the params and the md from the inherited playerConfig.
     */
    private fun <T> createTarget(viewClassFromObjectMD: Class<T>, activityProvider: Any?): T? =
        ReflectionUtils.createInstance(
            playerParams.reflectionId,
            viewClassFromObjectMD,
            activityProvider,
            playerConfig.md
        )

    private fun <T> bindTarget(target: T?, viewClassFromObjectMD: Class<T>) {
    }

    /**
     * Returns false only for null, which tells the caller to fall back to polling or to a null
     * delivery.
     */
    private suspend fun <T> dispatchCallback(result: T?, serveLiveData: ((T?) -> Unit)): Boolean {
        if (result == null) return false
        deliverToCallback(result, serveLiveData)
        return true
    }

    private suspend fun <T> deliverToCallback(result: T?, serveLiveData: (T?) -> Unit) {
        withContext(playerParams.callbackDispatcher) {
            // If the job was cancelled, for example by release2, before the switch finished, this
            // throws instead of invoking the callback.
            ensureActive()
            serveLiveData(result)
        }
    }

    /**
     * Starts a [DynamicPoller] that resolves [viewClassFromObjectMD] and hands each result to [serveLiveData].
     * The poller is stopped once [scope] is no longer active.
     */
    private fun <T> attachPlayer(
        scope: CoroutineScope,
        liveDataParams: PollerConfig,
        viewClassFromObjectMD: Class<T>,
        activityProvider: Any?,
        serveLiveData: ((T?) -> Unit)
    ) {
        // Fails fast if the launching coroutine was already cancelled, so no poller is created for
        // a dead job.
        scope.ensureActive()

        // Stored so that release2, and the content block itself, can stop the poller.
        playerHolder = DynamicPoller.create(
            dynamicPollerParams = liveDataParams,
            content = {
                if (!scope.isActive) {
                    // Once the launch scope is inactive, the poller stops itself and the
                    // ensureActive below aborts this tick.
                    playerHolder?.stop()
                }
                scope.ensureActive()
                resolveTarget(viewClassFromObjectMD, activityProvider)
            },
            callback = {
                scope.ensureActive()
                serveLiveData(it)
            }
        )
    }

    /**
     * Loads an object for [extract] and delivers it via [callback] on callbackDispatcher.
     *
     * Flow:
     * - resolve target
     * - bind target
     * - if target is found -> deliver it
     * - otherwise, if polling is configured -> start polling
     * - otherwise deliver null
     */
    fun <T> loadAndDeliver(
        extract: Class<T>,
        fromObject: Any,
        callback: ((T?) -> Unit)
    ) {
        job = playerParams.coroutineScope.launch {
            ensureActive()
            // fromObject serves as the activityProvider, so it must be an Activity or ViewGroup
            // for the view search to run.
            val target = resolveTarget(extract, fromObject)
            ensureActive()
            bindTarget(target, extract)
            if (!dispatchCallback(target, callback)) {
                val liveDataParams = playerParams.dynamicPollerParams
                if (liveDataParams != null) {
                    // Passing this@launch ties the poller to this job, so cancelling the job ends
                    // polling on the next tick.
                    attachPlayer(this@launch, liveDataParams, extract, fromObject, callback)
                } else {
                    deliverToCallback(null, callback)
                }
            }
        }
    }

    /**
     * Stops the poller before cancelling the job. Clearing both fields makes a second call do
     * nothing.
     */
    fun release2() {
        playerHolder?.stop()
        playerHolder = null
        job?.cancel()
        job = null
    }
}
