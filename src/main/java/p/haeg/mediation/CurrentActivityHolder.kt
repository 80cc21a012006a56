/*
 * Keeps a weak reference to the foreground Activity. The first lookup, or a reset, takes the
 * resumed Activity from ReflectionHelper and registers one lifecycle tracker on its Application;
 * the tracker then swaps the reference on each resume and clears it when that Activity stops or is
 * destroyed.
 */
package p.haeg.mediation

import android.app.Activity
import android.app.Application
import android.os.Bundle
import java.lang.ref.WeakReference
import java.util.concurrent.atomic.AtomicBoolean

object CurrentActivityHolder {

    private var activityRef: WeakReference<Activity?> = WeakReference(null)
    /**
     * Turns true once a tracker is registered and stays true after the reference is cleared, so
     * lookups then fall back to ReflectionHelper without registering again.
     */
    private val hasActivity = AtomicBoolean(false)
    private val activityTracker = ActivityTracker()

    /**
     * Returns the current tracked Activity, falling back to the resumed Activity, or null if none.
     */
    fun getCurrentActivity(): Activity? {
        if (!hasActivity.get()) {
            ReflectionHelper.getCurrentActivity()?.let {
                trackActivity(it)
            }
        }
        return activityRef.get() ?: ReflectionHelper.getCurrentActivity()
    }

    fun isActivityTracked(): Boolean {
        return hasActivity.get()
    }

    /**
     * Resets tracking state and re-attaches to the latest resumed Activity if possible.
     */
    fun resetTracking() {
        hasActivity.set(false)
        ReflectionHelper.getCurrentActivity()?.let { trackActivity(it) } ?: hasActivity.set(false)
    }

    private fun trackActivity(activity: Activity?) {
        // Unregistering first keeps a single registration of the tracker when this runs again, as
        // after resetTracking.
        activity?.application?.unregisterActivityLifecycleCallbacks(activityTracker)
        activity?.application?.registerActivityLifecycleCallbacks(activityTracker)
        activity?.let {
            activityRef = WeakReference(it)
            hasActivity.set(true)
        }
    }

    private class ActivityTracker : Application.ActivityLifecycleCallbacks {

        override fun onActivityCreated(activity: Activity, savedInstanceState: Bundle?) {}

        override fun onActivityStarted(activity: Activity) {}

        override fun onActivityResumed(activity: Activity) {
            activityRef.clear()
            activityRef = WeakReference(activity)
            // Listeners receive the WeakReference itself, not the Activity.
            RemoteConfig.instance.eventDispatcher.publish(AdEvent.APP_ON_FOREGROUND_ACTIVITY_CHANGED, activityRef)
        }

        override fun onActivityPaused(activity: Activity) {}

        override fun onActivityStopped(activity: Activity) {
            clearIfCurrent("onActivityStopped", activity)
        }

        override fun onActivitySaveInstanceState(activity: Activity, outState: Bundle) {}

        override fun onActivityDestroyed(activity: Activity) {
            clearIfCurrent("onActivityDestroyed", activity)
        }

        private fun clearIfCurrent(type: String, activity: Activity) {
            // Clears only when the stopped or destroyed Activity is the tracked one, so an older
            // Activity stopping after a newer one resumed leaves the new reference intact.
            if (activityRef.get() == activity) {
                activityRef.clear()
            }
        }
    }
}
