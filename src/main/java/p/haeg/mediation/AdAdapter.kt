/*
 * Watches a displayed fullscreen ad and, once the publisher timeout in seconds runs out,
 * force-closes it by hiding its dialog or finishing its activity. Display, close and block events
 * arrive through the subscriptions built in fillEventsData. Display events start a coroutine
 * timer, and close or block events cancel it. When the ad activity matches an expected class name,
 * its stop and resume callbacks pause and restart the timer, and totalDuration carries the time
 * already waited across pauses. Each close waits for the BEFORE_AD_FORCE_CLOSED callback and is
 * followed by an exceeded-limit event.
 */
package p.haeg.mediation

import android.app.Activity
import android.app.Application
import android.app.Dialog

import com.appharbr.sdk.engine.AdBlockReason
import com.appharbr.sdk.engine.AdSdk
import com.appharbr.sdk.engine.adformat.AdFormat

import java.lang.ref.WeakReference
import java.util.concurrent.CancellationException
import java.util.concurrent.TimeUnit

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.isActive
import kotlinx.coroutines.launch

/**
 * classNameList holds fully qualified Activity class names compared against javaClass.name; an
 * empty list turns off the activity branch of forceCloseAd.
 */
abstract class AdAdapter(
    eventBus: EventBus?,
    protected val coroutineScope: CoroutineScope,
    private val mediation: AdSdk,
    protected val adNetwork: AdSdk,
    private val adFormat: AdFormat,
    private val classNameList: List<String>
) : OneShotTask(), EventsDataProvider {

    /**
     * Nulled in releaseResources, so every later publish through the safe call does nothing.
     */
    protected var eventBus: EventBus? = eventBus
        private set

    private var activityRef: WeakReference<Activity?>? = null
    private var dialogRef: WeakReference<Dialog?>? = null

    /**
     * Zero or less means scheduleTimeout starts no timer; volatile so the timer coroutine sees the
     * latest write.
     */
    @Volatile
    protected var publisherTimeout = 0L


    private var timeoutJob: Job? = null
    /**
     * Milliseconds already waited in cancelled timer runs, subtracted from the full timeout so a
     * resumed timer waits only for the remainder.
     */
    private var totalDuration = 0L
    private var lifecycleCallbacks: Application.ActivityLifecycleCallbacks? = null
    private val eventsData = mutableListOf<EventSubscription<*>>()

    protected val timeProvider: RemoteConfigRepository = SdkConfigHolder.blockListConfig

    /**
     * Returns this only when the remote config check for this format and network is true, after
     * running the base create with the callback; otherwise the base create is skipped and null is
     * returned.
     */
    override fun create(onDoneCallback: () -> Unit): OneShotTask? {
        return if (RemoteConfig.sharedState.isAdAllowed(adFormat, adNetwork)) {
            super.create(onDoneCallback)
            this
        } else null
    }

    /**
     * Pairs each AdEvent with the handler it invokes, filling the same list getEventsData returns.
     */
    override fun fillEventsData() {
        getEventsData().add(EventSubscription(AdEvent.ON_AD_ACTIVITY_DISPLAYED, ::onAdDisplayActivity))
        getEventsData().add(EventSubscription(AdEvent.ON_AD_DIALOG_DISPLAYED, ::onAdDisplayDialog))
        getEventsData().add(EventSubscription(AdEvent.ON_AD_CLOSED, ::onAdClosed))
        getEventsData().add(EventSubscription(AdEvent.ON_AD_BLOCKED, ::onAdBlocked))
    }

    private fun onActivityStarted(activity: Activity) = Unit


    private fun reportActivityNotFound() {
        Logger.sendEventWithLabel(
            ErrorType.TL_ACTIVITY_NOT_FOUND,
            "Mediation [$mediation]\n" +
                    "AdNetwork [$adNetwork]\n" +
                    "AdFormat [$adFormat]",
            "Can not extract Ad Activity\n" +
                    "Expected Activities[${classNameList.joinToString(",")}]\n",
        )
    }

    private fun reportLifecycleMismatch(javaClass: String) {
        reportMismatch("Different Activity for Lifecycle", javaClass)
    }

    private fun reportDifferentActivity(javaClass: String) {
        reportMismatch("Different Activity", javaClass)
    }

    /**
     * Unlike reportActivityNotFound, the label also carries publisherTimeout and totalDuration.
     */
    private fun reportMismatch(prefix: String, javaClass: String) {
        Logger.sendEventWithLabel(
            ErrorType.TL_ACTIVITY_NOT_FOUND,
            "Mediation [$mediation]\n" +
                    "AdNetwork [$adNetwork]\n" +
                    "AdFormat [$adFormat]\n" +
                    "PublisherTimeout [$publisherTimeout]\n" +
                    "TotalDuration [$totalDuration]",
            "$prefix [$javaClass]\n" +
                    "Expected Activities[${classNameList.joinToString(",")}]\n",
        )
    }

    override fun getEventsData(): MutableList<EventSubscription<*>> = eventsData

    /**
     * The timer is cancelled before references are dropped, so no pending force-close runs
     * afterwards.
     */
    override fun releaseResources() {
        cancelTimeoutJob()
        publisherTimeout = 0L
        ActivityLifecycleHelper.unregisterSafely(activityRef?.get(), lifecycleCallbacks)
        lifecycleCallbacks = null
        activityRef?.clear()
        dialogRef?.clear()
        timeoutJob?.cancel()
        timeoutJob = null
        eventBus = null
    }

    open fun onAdDisplayActivity(activity: Activity?) {
        // A null argument falls back to ReflectionHelper.currentActivity.
        activityRef = if (activity != null) WeakReference(activity) else WeakReference(
            ReflectionHelper.getCurrentActivity()
        )
        activityRef?.get()?.let {
            // A foreign activity is only reported; the timer is still scheduled, but without
            // pause-on-background callbacks.
            if (!classNameList.contains(it.javaClass.name)) {
                reportLifecycleMismatch(it.javaClass.name)
            } else {
                // track actual Ad activity lifecycle to pause for timeout if backgrounded
                lifecycleCallbacks = ActivityLifecycleHelper.registerStopResumeCallbacks(
                    activity = it,
                    onStoppedCallback = { cancelTimeoutJob(ActivityNotFoundException()) },
                    onResumedCallback = { scheduleTimeout() }
                )
            }
        }
        // schedule the force-close timeout
        scheduleTimeout()
    }

    open fun onAdDisplayDialog(dialog: Dialog?) {
        if (dialog != null) dialogRef = WeakReference(dialog)
        scheduleTimeout()
    }

    private fun scheduleTimeout() {
        // Any running timer is cancelled first, so at most one is pending.
        if (publisherTimeout > 0) {
            cancelTimeoutJob(ActivityNotFoundException())

            val job = coroutineScope.launch {
                delayUntilTimeout()
                if (isActive) {
                    forceCloseAd()
                }
            }
            timeoutJob = job
            // Runs on normal end and on every cancel. Only an ActivityNotFoundException cancel, as
            // sent from onStop or a reschedule, leaves the task open for the next timer. Any other
            // completion, including a plain cancelTimeoutJob, calls finish.
            job.invokeOnCompletion {
                if (it is ActivityNotFoundException) return@invokeOnCompletion
                finish()
            }
        }
    }

    private suspend fun delayUntilTimeout() {
        val start = System.currentTimeMillis()
        try {
            // Example: a 30 s timeout after 12 000 ms already waited delays 18 000 ms; a zero or
            // negative remainder returns at once.
            delay(TimeUnit.SECONDS.toMillis(publisherTimeout) - totalDuration)
        } catch (e: CancellationException) {
            // keep the time already waited so a resumed timeout only waits for the rest
            totalDuration += System.currentTimeMillis() - start
            // Rethrown so the coroutine stays cancelled and forceCloseAd is not reached.
            throw e
        }

    }

    /**
     * A non-null cause marks the cancel as a pause; see the completion handler in scheduleTimeout.
     */
    private fun cancelTimeoutJob(e: CancellationException? = null) {
        timeoutJob?.cancel(e)
        timeoutJob = null
    }

    /**
     * A held dialog always ends the method: if it is no longer showing nothing happens, otherwise
     * the hide waits for the BEFORE_AD_FORCE_CLOSED callback.
     */
    open fun forceCloseAd() {
        // Try the dialog first, then fall back to the ad activity
        dialogRef?.get()?.let { dialog ->
            if (!dialog.isShowing) return
            eventBus?.publishWithCallback(AdEvent.BEFORE_AD_FORCE_CLOSED, dialog) {
                hideDialogAfterLimit()
            }
            return
        }
        if (classNameList.isEmpty()) return
        // A missing or collected reference is refilled from CurrentActivityHolder, which may still
        // be empty and lead to reportActivityNotFound.
        if (activityRef == null || activityRef?.get() == null) {
            activityRef = WeakReference(CurrentActivityHolder.getCurrentActivity())
        }

        activityRef?.get()?.let { activity ->
            if (!classNameList.contains(activity.javaClass.name)) {
                onActivityStarted(activity)
                // The held activity is not an expected one, so the current foreground activity
                // gets a second check.
                checkCurrentActivity()
            } else {
                // Finishing is deferred to the event callback, letting subscribers act while the
                // activity still exists.
                eventBus?.publishWithCallback(AdEvent.BEFORE_AD_FORCE_CLOSED, activity) {
                    replaceActivityRef(WeakReference(activity))
                }
            }
        } ?: reportActivityNotFound()
    }

    private fun checkCurrentActivity() {
        CurrentActivityHolder.getCurrentActivity()?.let {
            if (!classNameList.contains(it.javaClass.name)) {
                reportDifferentActivity(it.javaClass.name)
            } else {
                eventBus?.publishWithCallback(AdEvent.BEFORE_AD_FORCE_CLOSED, it) {
                    replaceActivityRef(WeakReference(it))
                }
            }
        }
    }

    private fun replaceActivityRef(weakReference: WeakReference<Activity?>) {
        // Removes the stop and resume callbacks from the held activity before finishing, so they
        // no longer pause or restart the timer.
        ActivityLifecycleHelper.unregisterSafely(activityRef?.get(), lifecycleCallbacks)
        lifecycleCallbacks = null
        // The Task publishes ON_FULLSCREEN_AD_EXCEEDED_LIMIT_DURATION carrying publisherTimeout in
        // seconds.
        AdUtils.finishActivitySafely(weakReference,
            Task {
                eventBus?.publish(
                    AdEvent.ON_FULLSCREEN_AD_EXCEEDED_LIMIT_DURATION,
                    publisherTimeout
                )
            },
            false
        )
    }

    /** Ends the time limit at once: any pending timer is cancelled and the task finishes. */
    fun trigger() {
        cancelTimeoutJob()
        finish()
    }

    /**
     * The plain cancel here finishes the task through the completion handler.
     */
    open fun onAdBlocked(reasons: Array<AdBlockReason>?) {
        cancelTimeoutJob()
    }

    /**
     * The plain cancel here finishes the task through the completion handler.
     */
    open fun onAdClosed(data: Any?) {
        cancelTimeoutJob()
    }


    private fun hideDialogAfterLimit() {
        // Dialog.hide touches the UI, so it runs on Dispatchers.Main; the exceeded-limit event is
        // published before AFTER_AD_FORCE_CLOSED.
        coroutineScope.launch(Dispatchers.Main) {
            dialogRef?.get()?.let {
                it.hide()
                eventBus?.publish(
                    AdEvent.ON_FULLSCREEN_AD_EXCEEDED_LIMIT_DURATION,
                    publisherTimeout
                )
                eventBus?.publish(AdEvent.AFTER_AD_FORCE_CLOSED, it)
            }
        }
    }
}
