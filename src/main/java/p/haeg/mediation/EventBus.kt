/*
 * Dispatches ad events to subscribed callbacks inside the supplied coroutine scope. Callbacks are
 * kept per event in synchronized lists. Each publish copies its event's list, runs every callback
 * in its own async child, and records those children per event so awaitEvents can join work still
 * in flight. A completion callback fires once all of them end. Callback exceptions are logged and
 * swallowed while cancellation propagates, and reset drops all subscribers and cancels the tracked
 * jobs.
 */
package p.haeg.mediation

import java.util.Collections
import java.util.LinkedList
import java.util.concurrent.CancellationException
import java.util.concurrent.ConcurrentHashMap
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Deferred
import kotlinx.coroutines.Job
import kotlinx.coroutines.async
import kotlinx.coroutines.awaitAll
import kotlinx.coroutines.ensureActive
import kotlinx.coroutines.job
import kotlinx.coroutines.joinAll
import kotlinx.coroutines.launch

class EventBus(private val coroutineScope: CoroutineScope) {

    private val subscribers = ConcurrentHashMap<AdEvent, MutableList<(Any?) -> Unit>>()
    private val jobs = ConcurrentHashMap<AdEvent, MutableList<Job>>()

    fun <T> unsubscribe(w: EventSubscription<T>?) {
        if (w != null) {
            unsubscribe<T>(w.event, w.callback)
            // Clearing the callback makes a later subscribe of this same subscription a no-op,
            // because subscribe skips null callbacks.
            w.callback = null
        }
    }

    fun <T> unsubscribe(event: AdEvent, callback: ((T) -> Unit)?) {
        val list = subscribers[event] ?: return
        // Removes only the first element equal to callback, which for lambdas normally means the
        // same instance that was subscribed.
        list.remove(callback)
    }

    @Synchronized
    fun reset() {
        runCatching {
            clearSubscribers()
            cancelAllJobs()
        }
    }

    private fun clearSubscribers() {
        subscribers.values.forEach { it.clear() }
        subscribers.clear()
    }

    fun <T> subscribe(w: EventSubscription<T>?) {
        @Suppress("UNCHECKED_CAST") val event = w?.let { w.event }
        val callback = w?.let { w.callback }
        if (event != null && callback != null) {
            @Suppress("UNCHECKED_CAST") subscribe(event, callback as (T) -> Unit)
        }
    }

    fun <T> subscribeAll(data: List<EventSubscription<out T>>) {
        data.forEach { w ->
            @Suppress("UNCHECKED_CAST")
            val cb = w.callback
            if (cb != null) {
                @Suppress("UNCHECKED_CAST") (subscribe(w.event, cb as (T) -> Unit))
            }
        }
    }

    fun <T> unsubscribeAll(data: List<EventSubscription<out T>>) {
        data.forEach { w ->
            unsubscribe(w.event, w.callback)
            w.callback = null
        }
    }

    fun <T> subscribe(event: AdEvent, callback: (T) -> Unit) {
        val cb = runCatching {
            @Suppress("UNCHECKED_CAST") (callback as (Any?) -> Unit)
        }.getOrNull() ?: return
        // Nothing prevents duplicates, so subscribing the same callback twice makes it run twice
        // per publish.
        val list = subscribers.getOrPut(event) { Collections.synchronizedList(LinkedList()) }
        list.add(cb)
    }

    fun publish(event: AdEvent, data: Any?) {
        publishWithCallback(event, data) {}
    }

    @Synchronized
    fun publishWithCallback(event: AdEvent, data: Any?, callback: () -> Unit) {
        // Working on a copy lets subscribers be added or removed during dispatch without affecting
        // this publish.
        val callbacks = subscribers[event]?.toMutableList()

        // With no subscribers, the completion callback runs synchronously on the caller's thread
        // instead of in the scope.
        if (callbacks.isNullOrEmpty()) {
            callback.invoke()
            return
        }
        coroutineScope.launch {
            val localTasks = Collections.synchronizedList(LinkedList<Deferred<Unit>>())
            callbacks.forEach { launchSubscriber(this, it, data, localTasks) }
            attachJobs(event, localTasks)
            localTasks.awaitAll()
        }.invokeOnCompletion {
            callback.invoke()
        }
    }

    private fun launchSubscriber(
        scope: CoroutineScope,
        fn: (Any?) -> Unit,
        data: Any?,
        localTasks: MutableList<Deferred<Unit>>
    ) {
        runCatching {
            // ensureActive skips the callback when the scope was cancelled before this child
            // started.
            val job = scope.async { ensureActive(); invokeSafely(fn, data) }
            localTasks.add(job)
        }.onFailure { e ->
            if (e is CancellationException) throw e
            Logger2.logException(e)
        }
    }

    private fun invokeSafely(fn: (Any?) -> Unit, data: Any?) {
        runCatching { fn(data) }.onFailure { e ->
            if (e is CancellationException) throw e
            Logger2.logException(e)
        }
    }

    private fun attachJobs(event: AdEvent, localTasks: List<Deferred<Unit>>) {
        val bucket = jobs.getOrPut(event) { Collections.synchronizedList(LinkedList()) }
        localTasks.forEach { deferred ->
            bucket.add(deferred.job)
            // Each job removes itself when done, so a bucket only holds in-flight jobs, while an
            // emptied bucket stays in the map.
            deferred.invokeOnCompletion { bucket.remove(deferred.job) }
        }
    }

    fun awaitEvents(events: Array<AdEvent>, callback: () -> Unit) {
        if (events.isEmpty()) {
            callback.invoke()
            return
        }
        // Jobs are snapshotted here, so work published after this call is not awaited.
        val selectedJobs = LinkedList<Job>().apply {
            events.forEach { event ->
                jobs[event]?.let { addAll(it) }
            }
        }
        // For example, awaiting an event whose jobs have all finished finds empty buckets and
        // calls back immediately.
        if (selectedJobs.isEmpty()) {
            callback.invoke()
            return
        }
        coroutineScope.launch {
            ensureActive()
            selectedJobs.joinAll()
        }.invokeOnCompletion {
            callback.invoke()
        }
    }

    private fun cancelAllJobs() {
        jobs.forEach {
            it.value.forEach { job ->
                job.cancel()
            }
            // Cancelled jobs' own completion handlers also remove them from the bucket; after this
            // clear, those removals find nothing.
            it.value.clear()
        }
        jobs.clear()
    }

}
