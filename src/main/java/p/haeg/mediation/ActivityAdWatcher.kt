/*
 * Watches which activity is in the foreground while an ad is shown. When that activity's class
 * name is on the blocked list, it stops watching, finishes the activity through AdUtils and
 * publishes ON_AD_BLOCKING_ON_DISPLAY on the listener. startMonitoring takes the activity from
 * CurrentActivityHolder, checks it up to twice, and subscribes to foreground changes only if
 * neither check blocks. Each change unsubscribes, adopts the new activity and checks it once.
 * Activity and container are held through weak references, and release drops the subscription and
 * clears all of them.
 */
package p.haeg.mediation

import android.app.Activity
import android.view.ViewGroup
import java.lang.ref.WeakReference

abstract class ActivityAdWatcher(
    protected val blockedActivityNames: List<String>?,
    protected var listener: EventBus?
) : ActivityWatcher {

    /**
     * Weak reference to the ad's container; getContainer returns only a ViewGroup target, while
     * getContainerObject returns any object.
     */
    @JvmField
    protected var containerRef: WeakReference<Any>? = null
    private var activityRef: WeakReference<Activity>? = null
    /**
     * Set once an activity was blocked; onActivityChanged then restarts monitoring for the new
     * activity, and release resets it.
     */
    private var adBlocked = false

    fun setContainerRef(view: WeakReference<Any>?) {
        this@ActivityAdWatcher.containerRef = view
    }

    override fun getContainer(): ViewGroup? {
        return containerRef?.get() as? ViewGroup
    }

    override fun startMonitoring() {
        // Reads the current activity only when no live one is held, e.g. on the first call or
        // after the old one was collected.
        activityRef?.get() ?: run {
            activityRef = WeakReference(CurrentActivityHolder.getCurrentActivity())
        }

        if (!checkBlockedActivity(activityRef)) {
            // Checks again against whatever activity is current now; a block in either check skips
            // the subscription.
            activityRef = WeakReference(CurrentActivityHolder.getCurrentActivity())
            if (!checkBlockedActivity(activityRef)) {
                RemoteConfig.instance.eventDispatcher.subscribe(
                    AdEvent.APP_ON_FOREGROUND_ACTIVITY_CHANGED,
                    ::onForegroundActivityChanged
                )
            }
        }
    }

    fun getActivity(): Activity? = activityRef?.get()

    fun getContainerRef(): WeakReference<Any>? {
        return containerRef
    }

    open fun getContainerObject(): Any? {
        return containerRef?.get()
    }

    fun stopMonitoring() {
        (RemoteConfig.instance.eventDispatcher).unsubscribe(
            AdEvent.APP_ON_FOREGROUND_ACTIVITY_CHANGED,
            ::onForegroundActivityChanged
        )
    }

    fun checkBlockedActivity(activityRef: WeakReference<Activity>?): Boolean {
        // A missing or collected activity counts as not blocked.
        val activity = activityRef?.get() ?: return false
        val activityName = activity.javaClass.name
        // Matches the fully qualified class name exactly; a null list blocks nothing.
        if (blockedActivityNames?.contains(activityName) == true) {
            stopMonitoring()
            // The task handed to the finish call publishes the blocking notice on the listener.
            val finishTask = Task { notifyAdBlockingOnDisplay(activity, this) }
            AdUtils.finishActivitySafely(this.activityRef, finishTask, true)
            adBlocked = true
            return true
        }
        return false
    }

    override fun getWatchState(): AdContentType {
        return AdContentType.UNKNOWN
    }

    override fun onAdContent(content: AdContent?): Boolean {
        return false
    }

    override fun onActivityChanged(activity: Activity?) {
        activity?.let {
            activityRef = WeakReference(it)
            if (adBlocked) {
                // A new activity restarts monitoring only after a block, and that restart checks
                // the new activity against the list again.
                startMonitoring()
            }
        }
    }

    override fun shouldMonitor(): Boolean {
        return true
    }

    private fun onForegroundActivityChanged(reference: WeakReference<Activity>?) {
        // Unsubscribes before checking, so each subscription handles one change; the next
        // subscription comes only from startMonitoring.
        stopMonitoring()
        activityRef = reference
        checkBlockedActivity(activityRef)
    }

    override fun release() {
        stopMonitoring()
        // Detaches the hierarchy listener from a ViewGroup container before dropping the
        // reference.
        containerRef?.let {
            (it.get() as? ViewGroup)?.setOnHierarchyChangeListener(null)
            it.clear()
        }
        activityRef?.clear()
        activityRef = null
        adBlocked = false
        listener = null
    }

    private fun notifyAdBlockingOnDisplay(
        activity: Activity,
        watcher: ActivityAdWatcher
    ) {
        (watcher.listener)?.publish(AdEvent.ON_AD_BLOCKING_ON_DISPLAY, true)
    }
}
