/*
 * Runs a batch of AdCommand tasks on one shared background job: each active command executes
 * concurrently, the callback gets the outcome on the callback dispatcher, and the batch repeats
 * after the shortest positive timeoutMs. Starting again cancels the previous job, so only the
 * latest loop keeps running. A FAILURE_AND_STOP from any command throws, and the job's exception
 * handler logs it and reports FAILURE_AND_STOP. downloadStatus is shared state: the first report
 * uses its current value, and every later report is SUCCESS_PERIODIC.
 */
package p.haeg.mediation

import kotlin.coroutines.AbstractCoroutineContextElement
import kotlin.coroutines.CoroutineContext
import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.CoroutineExceptionHandler
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.async
import kotlinx.coroutines.awaitAll
import kotlinx.coroutines.delay
import kotlinx.coroutines.isActive
import kotlinx.coroutines.launch

internal object ServiceRunner {

    fun startServices(
        serviceCoroutineDispatcher: CoroutineDispatcher,
        callbackCoroutineDispatcher: CoroutineDispatcher,
        callback: AdCallback2,
        vararg ahServices: AdCommand
    ) {
        // Stops any earlier loop before serviceJob is replaced.
        cancelServices()

        serviceJob = ScopeHolder.lazyScope.launch(
            serviceCoroutineDispatcher + createExceptionHandler(
                callbackCoroutineDispatcher,
                callback
            )
        ) {
            if (!isActive) return@launch

            downloadAll(
                this,
                ahServices,
                callback,
            ).awaitAll()

            // Runs until the job is cancelled; delay is cancellable, and isActive is checked again
            // after it.
            while (true) {
                notifyResult(callbackCoroutineDispatcher, callback, downloadStatus, *ahServices)

                // Timeouts 0, 5000 and 3000 give 3000; if none is positive the result is 0, so
                // delay returns at once and the batch reruns without waiting.
                val interval = findMinInterval(ahServices)

                downloadStatus = AdResult2.SUCCESS_PERIODIC

                delay(interval)

                if (!isActive) return@launch

                downloadAll(
                    this,
                    ahServices,
                    callback,
                ).awaitAll()
            }
        }
    }

    fun cancelServices() {
        serviceJob?.cancel()
    }

    fun notifyResult(
        callbackCoroutineDispatcher: CoroutineDispatcher,
        callback: AdCallback2,
        result: AdResult2,
        vararg ahServices: AdCommand
    ) {
        // The exception handler passes no commands, so nothing is stopped on failure.
        ahServices.forEach { it.stop() }

        ScopeHolder.lazyScope.launch(callbackCoroutineDispatcher) {
            callback.onUpdate(result)
        }
    }

    var downloadStatus = AdResult2.SUCCESS
    private var serviceJob: Job? = null

    private fun createExceptionHandler(
        dispatcher: CoroutineDispatcher,
        callback: AdCallback2
    ) = object :
        AbstractCoroutineContextElement(CoroutineExceptionHandler),
        CoroutineExceptionHandler {
        // Catches any exception from the job, including the one thrown by downloadAll, so a failed
        // batch ends the loop with FAILURE_AND_STOP.
        override fun handleException(context: CoroutineContext, exception: Throwable) {
            Logger2.log(exception)
            notifyResult(
                dispatcher,
                callback,
                AdResult2.FAILURE_AND_STOP
            )
        }
    }

    private suspend fun downloadAll(
        scope: CoroutineScope,
        ahServices: Array<out AdCommand>,
        callback: AdCallback2
    ) = ahServices.mapNotNull { task ->
        if (task.isActive) {
            // Inactive tasks map to null and are dropped, so awaitAll waits only on started tasks;
            // start() is called right after each async is created.
            scope.async {
                val result = task.execute(callback)
                if (result == AdResult2.FAILURE_AND_STOP) {
                    // Throwing fails the async child, which fails the launch job and reaches the
                    // exception handler.
                    throw Exception("Was not able to download ${task.javaClass.simpleName} correctly")
                }
            }.also {
                task.start()
            }
        } else {
            null
        }
    }

    private fun findMinInterval(commands: Array<out AdCommand>): Long {
        return commands.filter {
            it.timeoutMs > 0L
        }.map {
            it.timeoutMs
        }.minOrNull() ?: 0L
    }

}
