package p.haeg.mediation

import com.appharbr.sdk.engine.AppHarbr
import com.appharbr.sdk.storage.AHStorage

abstract class AdLoaderBase<T>(
    aHContent: AdContent? = null,
    responseType: Class<T?>? = null,
    callback: Callback<T?>? = null,
) : AdLoadRequest<T?>(aHContent = aHContent ?: AdContent(false), responseType = responseType, callback = callback) {

    // Falls back to a no-op callback when the request has none
    private var callback2: Callback<T?>? = requestCallback ?: Callback { _, _, _ -> }

    fun createResponseListener() = object : AdCallback<T?> {
        override fun onSuccess(rawResponse: String, url: String, parsedResponse: T?) {
            val cb = resolveCallback()
            cb?.onResult(ConfigResult.SUCCESS, rawResponse, parsedResponse)
        }

        override fun onError(requestId: String?, code: Int, error: String?) {
            val cb = resolveCallback()
            cb?.onResult(ConfigResult.FAILURE_AND_STOP, null, null)
        }
    }

    fun getCallback() = callback2

    fun setCallback(callback: Callback<T?>?) {
        this.callback2 = callback
        requestCallback = callback
    }

    fun logConfigFailure(
        failureConfigName: String,
        configKeyExists: String,
        error: Int,
        message: String?,
    ) {
        if (totalFailedAttempts > 1) {
            return
        }
        val msg = """
                $failureConfigName Failed, Already Have $failureConfigName? ${AHStorage.getInstance().getBoolean(configKeyExists, false)}
                Is Application Foreground? ${ClassChecker.isProcessForeground(AppHarbr.getContext(), SdkSession.packageName)}
                Is Init Done? ${RemoteConfig.sdkReady}
                BL Timestamp: ${SdkConfigHolder.blockListProvider.getValue("bdTs")}
                SDK Timestamp: ${SdkConfigHolder.sdkConfigProvider.getValue("config_ts")}
                with Code: $error,
                message: $message
                """
        Logger.log(ErrorType.CONFIG_FAILED, msg, getAdFormatType())
    }

    private fun resolveCallback(): Callback<T?>? = requestCallback
}
