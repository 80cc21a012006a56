/*
 * Runs one WebView lookup at a time on a coroutine and hands the result to the params' JS wrapper
 * flow. If a job is already running, scheduleLoad only stores the newest params, and a later call
 * overwrites an earlier pending one. When the current job ends, it starts exactly one follow-up
 * load from those params. The job searches the activity's view tree first and then falls back to
 * reflection, with a 2 second limit on that fallback. It then runs the callback, and either
 * attaches the WebView or reports the failure and attaches null. cancel drops both the job and the
 * pending params.
 */
package p.haeg.mediation

import android.app.Activity
import android.webkit.WebView
import kotlinx.coroutines.CoroutineStart
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import kotlinx.coroutines.withTimeoutOrNull

class WebViewLoader {
    @Volatile private var loadJob: Job? = null
    @Volatile private var pendingParams: WebViewJsInjector? = null

    fun scheduleLoad(params: WebViewJsInjector) {
        val existing = loadJob
        if (existing != null) {
            synchronized(existing) { pendingParams = params }
            return
        }
        // Cleared so that the new job does not re-run a stale request when it finishes.
        pendingParams = null
        // Started once it is held in loadJob: a load that ends at once clears loadJob after it is set.
        loadJob = params.scope.launch(params.extractorDispatcher, CoroutineStart.LAZY) {
            val startTime = System.currentTimeMillis()
            val activity = params.adViewRef.get() as? Activity
            val webView = if (activity != null) {
                WebViewUtils.findWebView(activity.window.decorView.rootView)
                    ?: findWebView(params)
            } else {
                findWebView(params)
            }
            params.callback?.invoke(webView)
            if (webView == null) {
                finishLoad(params, startTime)
                return@launch
            }
            attachWebView(params, webView)
            // Cleared before the pending check so that scheduleLoad finds no job and starts a new
            // one instead of queueing again.
            loadJob = null
            pendingParams?.let { scheduleLoad(it) }
        }
        loadJob?.start()
    }

    private suspend fun findWebView(params: WebViewJsInjector): WebView? =
        withTimeoutOrNull(2000) {
            ReflectionUtils.findObject(params.reflectionId, WebView::class.java, params.adViewRef.get(), params.maxAttempts)
        }

    private suspend fun attachWebView(params: WebViewJsInjector, webView: WebView) {
        withContext(params.callbackDispatcher) { params.jsWrapperFlow.attachWebView(webView) }
    }

    private suspend fun finishLoad(params: WebViewJsInjector, startTime: Long) {
        loadJob = null
        params.adViewRef.get()?.let {
            // The elapsed time covers both searches, so a timed-out reflection search reports at
            // least about 2000 ms.
            val elapsed = System.currentTimeMillis() - startTime
            reportMissingWebView(it, params.maxAttempts, params.adNetworkClass, params.functionName, elapsed)
        }
        // Attaching null tells the flow that no WebView exists for this load.
        withContext(params.callbackDispatcher) { params.jsWrapperFlow.attachWebView(null) }
        pendingParams?.let { scheduleLoad(it) }
    }

    fun reportMissingWebView(from: Any, md: Int, adNetworkClass: Class<*>, functionName: String, durationMs: Long) {
        // For example, md 3, an Activity and a duration of 2004 give "Can not extract WebView with
        // MD[3] from Activity for <class> in <function> and it took 2004ms".
        val msg =
            "Can not extract WebView with MD[$md] from ${if (from is Activity) "Activity" else "Ad object"} for ${adNetworkClass.simpleName} in $functionName and it took $durationMs" + "ms"
        Logger.sendEventWithLabel(ErrorType.WEBVIEW_MISSING, "WV", msg)
    }

    fun cancel() {
        // A cancelled job stops before its pending check, and the pending params are cleared here,
        // so nothing runs afterwards.
        loadJob?.cancel()
        loadJob = null
        pendingParams = null
    }
}
