/*
 * Base for tasks with a done callback: create stores the callback and returns this task, and
 * finish runs it.
 */
package p.haeg.mediation

import java.util.concurrent.atomic.AtomicBoolean

abstract class OneShotTask {

    private val finished = AtomicBoolean(false)
    private var onDoneCallback: (() -> Unit)? = null

    open fun create(onDoneCallback: () -> Unit): OneShotTask? {
        this.onDoneCallback = onDoneCallback
        return this
    }

    fun finish() {
        // Without a stored callback, finish does nothing and does not mark the task finished, so a
        // later finish after create still runs the callback.
        if (onDoneCallback != null) {
            if (finished.get()) return
            finished.set(true)
            onDoneCallback?.invoke()
        }
    }

    abstract fun releaseResources()

}
