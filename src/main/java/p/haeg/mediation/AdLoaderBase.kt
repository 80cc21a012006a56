/*
 * Base for configuration load requests that turns network outcomes into callback results and
 * reports config failures. The listener from createResponseListener maps success to SUCCESS with
 * the raw and parsed response, and any error to FAILURE_AND_STOP with nulls. setCallback keeps the
 * local callback2 and the inherited callback in step.
 */
package p.haeg.mediation

import com.appharbr.sdk.engine.AppHarbr
import com.appharbr.sdk.storage.AHStorage

/**
 * A null content defaults to AdContent(false).
 */
abstract class AdLoaderBase<T>(
    aHContent: AdContent? = null,
    responseType: Class<T?>? = null,
    callback: Callback<T?>? = null,
) : AdLoadRequest<T?>(aHContent ?: AdContent(false), responseType, callback) {

    // Falls back to a no-op callback when the request has none
    private var callback2: Callback<T?>? = callback ?: Callback { _, _, _ -> }

    fun createResponseListener() = object : AdCallback<T?> {
        override fun onSuccess(rawResponse: String, url: String, parsedResponse: T?) {
            // Reads the inherited callback, not callback2, so the no-op fallback is not used here
            // and a null callback drops the result.
            val cb = resolveCallback()
            cb?.onResult(ConfigResult.SUCCESS, rawResponse, parsedResponse)
        }

        override fun onError(requestId: String?, code: Int, error: String?) {
            val cb = resolveCallback()
            // The request id, error code and message are not passed on. The callback only sees the
            // stop result.
            cb?.onResult(ConfigResult.FAILURE_AND_STOP, null, null)
        }
    }

    /**
     * Returns callback2, which holds the no-op fallback when no callback was given at
     * construction.
     */
    fun getCallback() = callback2

    fun setCallback(callback: Callback<T?>?) {
        this.callback2 = callback
        this.callback = callback
    }

    fun logConfigFailure(
        failureConfigName: String,
        configKeyExists: String,
        error: Int,
        message: String?,
    ) {
        // Logs only while attemptCount is 0 or 1. From 2 on nothing is sent.
        if (attemptCount > 1) {
            return
        }
        // Records whether a stored copy exists under configKeyExists, foreground state, init
        // readiness and both config timestamps, plus the error details. The raw string keeps its
        // indentation.
        val msg = """
                $failureConfigName Failed, Already Have $failureConfigName? ${AHStorage.getInstance().getBoolean(configKeyExists, false)}
                Is Application Foreground? ${AdUtils.isProcessForeground(AppHarbr.getContext(), SdkSession.getPackageName())}
                Is Init Done? ${RemoteConfig.isSdkReady}
                BL Timestamp: ${SdkConfigHolder.blockListProvider.getString("bdTs")}
                SDK Timestamp: ${SdkConfigHolder.sdkConfigProvider.getString("config_ts")}
                with Code: $error,
                message: $message
                """
        Logger.sendEvent(ErrorType.CONFIG_FAILED, msg)
    }

    private fun resolveCallback(): Callback<T?>? = callback
}
