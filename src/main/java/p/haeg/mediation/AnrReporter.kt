/*
 * Starts ANR monitoring only when an app context exists and the process is in the foreground. On
 * Android 11 (API 30) and later it uses a trace extractor, and on older versions a watchdog. Both
 * paths end in reportAnrStack, which adds the current ad references to the trace and sends it as
 * SDK_ANR or APP_ANR. An exception while starting is passed to Logger2.report and is not thrown.
 */
package p.haeg.mediation

import android.os.Build
import com.appharbr.sdk.engine.AppHarbr
import kotlinx.coroutines.CoroutineDispatcher

internal object AnrReporter {

    fun startAnrMonitor(taskDispatcher: CoroutineDispatcher) {
        try {
            val context = AppHarbr.getContext() ?: return
            if (!AdUtils.isProcessForeground(context, SdkSession.getPackageName())) return

            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
                // The extractor callback supplies its own tag, while the watchdog path goes
                // through reportError and gets the default "ANR" tag.
                AnrTraceExtractor.start(context, taskDispatcher) { data, tag -> reportAnr(data, tag) }
            } else {
                AnrWatchDog.startWatchDog(::reportError)
            }
        } catch (ex: Exception) {
            Logger2.report(ex)
        }
    }

    fun reportError(error: AnrReport) {
        // A report without a cause, or whose cause gives a null stack string, is dropped without
        // sending anything.
        error.cause?.let { cause ->
            val causeString = AdUtils.stackTraceToString(cause)
            causeString?.let { reportAnr(it) }
        }
    }

    private fun reportAnr(stack: String, tag: String = "ANR") {
        reportAnrStack(stack, tag)
    }

    // Reports only traces whose main thread is not running; blames the SDK when its packages are in the trace
    private fun reportAnrStack(stack: String, tag: String) {
        // The limit of 2 splits only at the first ")". split[0] is the header and split[1] is the
        // rest of the trace. A trace with no ")" yields one part and is not sent.
        val split = stack.split("\\)".toRegex(), 2)
        if (split.size > 1 && !split[0].contains("state = RUNNABLE") && !split[0].contains("tid=1 Runnable")) {
            val appHarbr = RemoteConfig.instance
            val data = if (appHarbr.adQualityManager.isMediationIntegrated) {
                "${appHarbr.adQualityManager.directMediationAdReferences}\n\n$stack"
            } else {
                "${appHarbr.adReferences}\n\n$stack"
            }
            // For example, a trace whose frames after the header include "p.haeg.mediation.Foo" is
            // labelled SDK_ANR.
            val errorType = if (split[1].contains("p.haeg.") || split[1].contains("com.appharbr")) {
                ErrorType.SDK_ANR
            } else {
                ErrorType.APP_ANR
            }
            Logger.sendEventWithLabel(errorType, tag, data)
        }
    }
}
