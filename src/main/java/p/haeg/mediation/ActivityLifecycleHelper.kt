package p.haeg.mediation

import android.app.Activity
import android.app.Application
import android.os.Build
import androidx.annotation.RequiresApi

object ActivityLifecycleHelper {

    /**
     * Safely register stop and resume callbacks.
     *
     * @param activity The activity used to attach the lifecycle
     * @param onStoppedCallback Callback invoked when activity is stopped
     * @param onResumedCallback Callback invoked when activity is resumed
     * @param onFailureCallback Callback invoked when the activity is null or the API level is lower than 29
     */

    fun registerStopResumeCallbacks(
        activity: Activity?,
        onStoppedCallback: ((Activity) -> Unit),
        onResumedCallback: ((Activity) -> Unit),
        onFailureCallback: (() -> Unit)? = null
    ): Application.ActivityLifecycleCallbacks? {

        if (activity == null) {
            onFailureCallback?.invoke()
            return null
        }

        return if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            val callbacks = StopResumeCallbacks(onStoppedCallback, onResumedCallback)
            registerCallbacks(activity, callbacks)
            callbacks
        } else {
            onFailureCallback?.invoke()
            null
        }
    }

    /**
     * Safely unregister lifecycle callbacks.
     *
     * @param activity The activity used to attach the lifecycle
     * @param callbacks The lifecycle callbacks to unregister
     */
    fun unregisterSafely(
        activity: Activity?,
        callbacks: Application.ActivityLifecycleCallbacks?,
    ) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            unregisterCallbacks(activity, callbacks)
        }
    }

    /**
     * Attempt to register [EmptyActivityLifecycleCallbacks] safely.
     */
    @RequiresApi(Build.VERSION_CODES.Q)
    private fun registerCallbacks(
        activity: Activity?,
        callbacks: EmptyActivityLifecycleCallbacks?
    ) {
        if (callbacks != null && activity != null) {
            try {
                activity.registerActivityLifecycleCallbacks(callbacks)
            } catch (e: Exception) {
                Logger2.logError(e)
            }
        }
    }

    /**
     * Attempt to unregister lifecycle callbacks safely.
     */
    @RequiresApi(Build.VERSION_CODES.Q)
    private fun unregisterCallbacks(
        activity: Activity?,
        callbacks: Application.ActivityLifecycleCallbacks?
    ) {
        if (callbacks != null && activity != null) {
            try {
                activity.unregisterActivityLifecycleCallbacks(callbacks)
            } catch (e: Exception) {
                Logger2.logError(e)
            }
        }
    }

    /**
     * Generic callback class for stop/resume lifecycle events.
     */
    private class StopResumeCallbacks(
        private val onStoppedCallback: (Activity) -> Unit,
        private val onResumedCallback: (Activity) -> Unit
    ) : EmptyActivityLifecycleCallbacks() {

        override fun onActivityResumed(activity: Activity) {
            super.onActivityResumed(activity)
            onResumedCallback(activity)
        }

        override fun onActivityStopped(activity: Activity) {
            super.onActivityStopped(activity)
            onStoppedCallback(activity)
        }
    }
}
