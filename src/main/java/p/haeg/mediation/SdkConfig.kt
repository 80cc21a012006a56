/*
 * Holds the SDK-wide config as one JSONObject and plugs it into ConfigService through overrides
 * for decoding, validating, applying, caching and fetch rules. decodeConfig unwraps a URL-encoded
 * "json" field, and isValidConfig only checks that the result parses. applyConfig falls back to
 * the cached copy when it gets no text. getAdSdkConfig and getMediationConfig then read per-SDK
 * objects out of "adSdks" and "mediations". enabledFlag starts true, and start() sets it false,
 * which isActive reports.
 */
package p.haeg.mediation

import com.appharbr.sdk.engine.AdSdk
import com.appharbr.sdk.storage.AHStorage
import java.io.UnsupportedEncodingException
import java.net.URLDecoder
import java.util.concurrent.atomic.AtomicBoolean
import org.json.JSONException
import org.json.JSONObject

class SdkConfig : ConfigService(
    configParams = CacheConfig(
        fileNameToCache = "sdk_c.json",
        configEndPoint = ConfigValueWrapper(AdContent(false), Any::class.java, null),
        existencePrefKey = "ge_sdk_c_exist",
        lastCachingTimePrefKey = "sdk_c_last_update",
    )
), JsonConvertible {

    var config = JSONObject()
    val enabledFlag = AtomicBoolean(true)

    /**
     * Returns null when "adSdks" is missing or has no entry for the SDK. It also returns null,
     * after logging, when "adSdks" is not an object, because getJSONObject throws in that case.
     */
    fun getAdSdkConfig(adSdk: AdSdk): JSONObject? {
        return try {
            if (config.has("adSdks")) config.getJSONObject("adSdks").optJSONObject(adSdk.lowerCaseName) else null
        } catch (e: JSONException) {
            Logger2.logError(e)
            null
        }
    }

    @Throws(UnsupportedEncodingException::class, JSONException::class)
    override fun decodeConfig(rawData: String): String {
        // A missing "json" key gives an empty string, which goes to the generic Exception below
        // with the raw data in its message.
        val config = JSONObject(rawData).optString("json", "")

        if (config.isNotEmpty()) {
            // URL-decoding as UTF-8 turns "%7B%7D" into "{}". The version string is written to
            // storage only on this successful path.
            val decodedData: String = URLDecoder.decode(config, "utf-8")
            AHStorage.a().c("sdk_last_version", "2.23.0")
            return decodedData
        } else {
            throw Exception("Can not decode SDKConfig, something is wrong with config [$rawData] or with key [json]")
        }
    }

    public override fun applyConfig(stringConfig: String?) {
        var rawConfig = stringConfig
        // Null or empty input means load from cache, but only when the boolean read under
        // "ge_sdk_c_exist" with default false is true; otherwise the current config is kept.
        if (rawConfig.isNullOrEmpty()) {
            if (!AHStorage.a().a("ge_sdk_c_exist", false)) {
                return
            }
            rawConfig = AHStorage.a().a("sdk_c.json", "ge_sdk_c_exist")
        }

        // The cached read can itself be empty, and in that case nothing changes.
        if (rawConfig.isNullOrEmpty()) return
        try {
            config = JSONObject(rawConfig)
        } catch (e: JSONException) {
            // Text that won't parse leaves an empty config rather than the previous one. Both
            // cache pref keys are handed to storage before the error is logged.
            AHStorage.a().b("ge_sdk_c_exist")
            AHStorage.a().b("sdk_c_last_update")
            config = JSONObject()
            Logger2.logError(e)
        }
    }

    override fun toJson(): JSONObject {
        return config
    }

    /**
     * True only when the config has more than 12 top-level keys, so an empty or reset config gives
     * false.
     */
    override fun canFetchNow(): Boolean {
        return config.length() > 12
    }

    override fun getTimeoutMs(): Long = 0L

    override fun onConfigApplied() {
        // "e_s" is read as a double, with 0.0 when it is missing or not numeric.
        AHStorage.a().a("exp_sample", config.optDouble("e_s", 0.0))
    }

    /**
     * Anything other than a ConfigValueWrapper endpoint gives false.
     */
    override fun isCacheable(): Boolean {
        return (configParams.configEndPoint as? ConfigValueWrapper)?.isDebugMode() ?: false
    }

    override fun isNetworkAllowed(): Boolean {
        val lastUpdate = AHStorage.a().a(
            "sdk_c_last_update",
            0L
        )
        // The default of 259200000 ms is 72 hours.
        val timeout = SdkConfigHolder.sdkConfigProvider.getLong("delay_time", 259200000L)
        // With the default timeout, an update one day ago gives 86400000 < 259200000, so true. A
        // last-update value of 0 gives an elapsed time far above the timeout, so false.
        return System.currentTimeMillis() - lastUpdate < timeout
    }

    override fun onConfigStored() {}

    fun getMediationConfig(adSdk: AdSdk): JSONObject? {
        return try {
            if (config.has("mediations")) config.getJSONObject("mediations").optJSONObject(adSdk.lowerCaseName) else null
        } catch (e: JSONException) {
            Logger2.logError(e)
            null
        }
    }

    override fun isValidConfig(decodedData: String): Boolean {
        return try {
            JSONObject(decodedData)
            true
        } catch (e: JSONException) {
            false
        }
    }

    override fun isActive(): Boolean {
        return enabledFlag.get()
    }

    /**
     * After start, isActive returns false.
     */
    override fun start() {
        enabledFlag.set(false)
    }

}
