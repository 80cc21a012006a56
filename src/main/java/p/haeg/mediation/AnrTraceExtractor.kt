/*
 * Finds this app's recorded ANR exit and passes its trace to a callback, cut to the main thread's
 * stack when that can be parsed. start gets the ActivityManager, launch searches the exit history
 * on the given dispatcher, and extractTrace reads and trims the trace. The shared extracted flag
 * stops later runs once a trimmed trace has been delivered.
 */
package p.haeg.mediation

import android.app.ActivityManager
import android.app.ApplicationExitInfo
import android.content.Context
import android.os.Build
import androidx.annotation.RequiresApi
import java.io.BufferedReader
import java.io.IOException
import java.io.InputStreamReader
import java.util.NoSuchElementException
import java.util.concurrent.atomic.AtomicBoolean
import java.util.stream.Collectors
import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.launch
import kotlinx.coroutines.withTimeout

@RequiresApi(Build.VERSION_CODES.R)
object AnrTraceExtractor {

    /**
     * Set only after a trimmed trace reaches the callback, so the untrimmed fallback path leaves
     * it false.
     */
    @JvmField
    val extracted = AtomicBoolean(false)

    @RequiresApi(Build.VERSION_CODES.R)
    fun start(context: Context, taskDispatcher: CoroutineDispatcher, anrLogExtractorCallback: (String, String) -> Unit) {
        val activitiesManager =
            context.getSystemService(Context.ACTIVITY_SERVICE) as ActivityManager
        launch(activitiesManager, taskDispatcher, anrLogExtractorCallback)
    }

    private fun launch(
        activitiesManager: ActivityManager,
        taskDispatcher: CoroutineDispatcher,
        anrLogExtractorCallback: (String, String) -> Unit
    ) {
        if (extracted.get()) return
        ScopeHolder.lazyScope.launch(taskDispatcher) {
            // The lookup and read are limited to 60000 ms.
            withTimeout(60000) {
                try {
                    val exitReasons: List<ApplicationExitInfo> =
                        activitiesManager.getHistoricalProcessExitReasons(null, 0, 0)
                    // first throws NoSuchElementException when the list has no ANR entry, which
                    // the catch below treats as nothing to report.
                    extractTrace(exitReasons.first { it.reason == ApplicationExitInfo.REASON_ANR }, anrLogExtractorCallback)
                } catch (e: NoSuchElementException) {
                    // no ANR exit recorded
                }
            }
        }
    }

    private fun extractTrace(info: ApplicationExitInfo, anrLogExtractorCallback: (String, String) -> Unit) {
        try {
            // Checked again because the flag may have been set after launch's check.
            if (extracted.get()) return

            val traceInputStream = info.traceInputStream
            // A null trace stream means the callback is never called.
            traceInputStream?.let { stream ->
                stream.use { tr ->
                    InputStreamReader(tr).use { streamReader ->
                        BufferedReader(streamReader).use { reader ->
                            val trace = reader.lines().collect(Collectors.joining("\n"))
                            try {
                                // keep the main thread's block, cut before its last line ahead of the blank separator
                                val traceLines = trace.split("\n")
                                val mainStringLine = traceLines.first { it.startsWith("\"main\"") }
                                val mainLinesIndex = trace.indexOf(mainStringLine)
                                val mainTraceLines = trace.substring(mainLinesIndex).split("\n")
                                val emptyLineIndex = mainTraceLines.indexOfFirst { it.isEmpty() }
                                // If no blank line follows, the index is -1 and this throws, so
                                // the whole trace goes to the fallback callback.
                                val mainTraceLastLine = mainTraceLines[emptyLineIndex - 1]
                                val mainTraceLastLineIndex = trace.substring(mainLinesIndex).indexOf(mainTraceLastLine)
                                // The cut ends at the first match of that last line, so it is left
                                // out. For example, "\"main\"…", "  at A", "  at B", "" gives
                                // "\"main\"…\n  at A\n".
                                val mainThreadTrace = trace
                                    .substring(mainLinesIndex)
                                    .substring(0, mainTraceLastLineIndex)
                                anrLogExtractorCallback(mainThreadTrace + "ProcessId = ${info.pid}\n", "ANR")
                                extracted.set(true)
                            } catch (e: Exception) {
                                // Any parse failure sends the full trace under a separate tag.
                                anrLogExtractorCallback(trace, "ANR_TRACE_TOTAL")
                                Logger2.logError(e)
                            }
                        }
                    }
                }
            }
        } catch (e: IOException) {
            Logger2.logError(e)
        }
    }
}
