/*
 * Fetches a config from an endpoint and passes it through subclass hooks that decode, validate,
 * store and apply it. execute asks the endpoint only when the app is in the foreground and a
 * refetch is warranted. The endpoint result goes through onConfigResult either to
 * applyConfigString or to a fallback that applies a null config or marks failure. The request
 * given to execute waits in pendingConfig until the cached-config flags are checked, and stop then
 * clears it.
 */
package p.haeg.mediation

import com.appharbr.sdk.engine.AppHarbr
import com.appharbr.sdk.storage.AHStorage
import kotlinx.coroutines.Dispatchers
import org.json.JSONException
import java.io.UnsupportedEncodingException

abstract class ConfigService(val configParams: CacheConfig) : AdCommand {

    /**
     * Set by execute and cleared by stop; only a non-null value gets the success notification in
     * checkCachedConfigFlags.
     */
    private var pendingConfig: AdCallback2? = null
    /**
     * Starts as SUCCESS; in this class only markFailureAndStop changes it, and nothing here sets
     * it back.
     */
    private var status: AdResult2 = AdResult2.SUCCESS

    /**
     * When no request is needed but canFetchNow() is true, nothing is applied and the current
     * status is returned.
     */
    override suspend fun execute(request: AdCallback2): AdResult2 {
        if (canRequestConfig()) {
            pendingConfig = request
            try {
                executeEndPoint(configParams.configEndPoint) { result, config, reference ->
                    onConfigResult(
                        result = result,
                        rawConfig = config,
                        reference = reference
                    )
                }
            } catch (e: Exception) {
                Logger2.report(e)
                // A thrown endpoint call is handled the same way as a FAILURE result.
                fetchOrFail()
            }
        } else if (!canFetchNow()) {
            applyEmptyConfig()
        }
        return status
    }

    protected fun applyEmptyConfig() {
        try {
            applyConfig(null)
        } catch (e: Exception) {
            markFailureAndStop()
        }
    }

    private fun canRequestConfig(): Boolean {
        val inForeground =
            AdUtils.isProcessForeground(AppHarbr.getContext(), SdkSession.getPackageName())
        // A new request is needed when nothing is stored, the SDK version changed or the network is not allowed
        return inForeground && (!hasStoredConfig() || SdkSession.checkSdkVersionChanged() || !isNetworkAllowed())
    }

    private fun fetchOrFail() {
        // With a stored config the fallback is applyConfig(null); without one there is nothing to
        // fall back to, so the run fails and stops.
        if (hasStoredConfig()) {
            applyEmptyConfig()
        } else {
            markFailureAndStop()
        }
    }

    private fun onConfigResult(result: ConfigResult, rawConfig: String?, @Suppress("UNUSED_PARAMETER") reference: Any?) {
        when (result) {
            ConfigResult.SUCCESS -> {
                if (rawConfig != null) {
                    applyConfigString(rawConfig)
                } else {
                    fetchOrFail()
                }
            }
            ConfigResult.FAILURE -> fetchOrFail()
            ConfigResult.FAILURE_AND_STOP -> markFailureAndStop()
        }
    }

    /**
     * applyConfig receives null when the string was empty or decoding threw; the applied hook and
     * the flag check run either way.
     */
    private fun applyConfigString(rawConfig: String) {
        val decodedConfig = processConfigString(rawConfig)
        applyConfig(decodedConfig)
        onConfigApplied()
        checkCachedConfigFlags()
    }

    private fun processConfigString(rawConfig: String): String? {
        if (rawConfig.isEmpty()) return null
        try {
            val decoded = decodeConfig(rawConfig)
            // The decoded string is returned even when it is empty or invalid; only storing and
            // onConfigStored depend on these checks.
            if (decoded.isNotEmpty() && isValidConfig(decoded)) {
                if (!isCacheable()) {
                    AHStorage.getInstance().saveConfigFile(
                        configParams.fileNameToCache, decoded,
                        configParams.existencePrefKey, configParams.lastCachingTimePrefKey
                    )
                }
                onConfigStored()
            }
            return decoded
        } catch (e: JSONException) {
            Logger2.report(e)
        } catch (e: UnsupportedEncodingException) {
            // Clearing both keys makes hasStoredConfig false, so the next execute in the
            // foreground requests the config again.
            AHStorage.getInstance().remove(configParams.existencePrefKey)
            AHStorage.getInstance().remove(configParams.lastCachingTimePrefKey)
            Logger2.report(e)
        }
        return null
    }

    private fun checkCachedConfigFlags() {
        if (configParams.configEndPoint.isCacheable()) {
            val cachedExistence = isStorageFlagSet("ge_sdk_c_exist")
            val blExistence = isStorageFlagSet("ge_bl_exist")
            val wlExistence = isStorageFlagSet("ge_sdk_w_exist")
            // Report success only once every cached config is present
            if (cachedExistence && blExistence && wlExistence) {
                pendingConfig?.let {
                    ServiceRunner.notifyResult(Dispatchers.Main, it, AdResult2.SUCCESS, this)
                }
            }
            // stop runs whether or not all three flags were set, so a request gets at most one
            // notification.
            stop()
        }
    }

    override fun stop() {
        pendingConfig = null
    }

    private fun isStorageFlagSet(key: String): Boolean = AHStorage.getInstance().getBoolean(key, false)

    protected open fun markFailureAndStop() {
        status = AdResult2.FAILURE_AND_STOP
    }

    private fun hasStoredConfig(): Boolean = AHStorage.getInstance().getBoolean(configParams.existencePrefKey, false)

    /**
     * A JSONException or UnsupportedEncodingException thrown by decodeConfig or isValidConfig is
     * caught in processConfigString and leads to a null config.
     */
    protected abstract fun decodeConfig(rawConfig: String): String
    protected abstract fun applyConfig(configData: String?)
    protected abstract fun isCacheable(): Boolean
    protected abstract fun canFetchNow(): Boolean
    protected abstract fun isNetworkAllowed(): Boolean
    protected abstract fun onConfigStored()
    protected abstract fun onConfigApplied()
    protected abstract fun isValidConfig(decodedConfig: String): Boolean
}
