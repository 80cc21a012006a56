/*
 * Loads a wrapper JavaScript template through ConfigService and fills in its config placeholder;
 * getWrapperJs returns the result. applyConfig takes fresh content, or, when that is empty and the
 * existence flag is set, the cached wrapper.js. buildWrapperJs then inserts a JSON config made
 * from the w_s settings plus debug and auto-mute flags. stop rebuilds the script from the stored
 * copy, and start turns isActive false.
 */
package p.haeg.mediation

import com.appharbr.sdk.storage.AHStorage
import java.util.concurrent.atomic.AtomicBoolean
import org.json.JSONObject

class WrapperScriptLoader : ConfigService(CacheConfig(
    fileNameToCache = "wrapper.js",
    configEndPoint = GeoedgeSdkLoader(AdContent(false), Any::class.java, null),
    lastCachingTimePrefKey = "sdk_w_last_update",
    existencePrefKey = "ge_sdk_w_exist",
)
) {
    /**
     * Starts true and is cleared only by start.
     */
    private val isAvailable: AtomicBoolean = AtomicBoolean(true)

    override fun isActive(): Boolean = isAvailable.get()

    override fun isCacheable(): Boolean = false

    override fun decodeConfig(rawData: String): String {
        return rawData
    }

    override fun onConfigApplied() {}

    override fun onConfigStored() {}

    private var contentJs: String? = null

    override fun applyConfig(config: String?) {
        // Empty input falls back to stored content, but only when the existence flag says a copy
        // was saved; otherwise nothing changes.
        val rawConfig = if (config.isNullOrEmpty()) {
            if (AHStorage.getSafeInstance().getBoolean(
                    "ge_sdk_w_exist",
                    false
                )
            ) {
                AHStorage.getSafeInstance().getRawData("wrapper.js"
                    , "ge_sdk_w_exist"
                )
            } else {
                return
            }
        } else {
            config
        }

        // A missing stored copy leaves any previously built script in place.
        if(rawConfig.isNullOrEmpty()) return
        buildWrapperJs(rawConfig)
    }

    override fun isValidConfig(decodedData: String): Boolean {
        return true
    }

    private fun buildWrapperJs(rawData: String) {
        if (rawData.isNotEmpty()) {
            // The "c" object from the w_s settings is used when present, else an empty object.
            val cfg = SdkConfigHolder.sdkConfigProvider.getObject("w_s")
                .optJSONObject("c") ?:  JSONObject()
            cfg.put("debug", false)
            val configAutoMuteEnabled = RemoteConfig.getSafeInstance().configuration?.isMuteAdsEnabled() ?: false
            // True only when auto-mute is configured in the block list and either the remote mute
            // setting or the block list enables it, e.g. remote true but not configured gives
            // false.
            cfg.put(
                "autoMute",
                (configAutoMuteEnabled || SdkConfigHolder.blockListConfig
                    .isAutoMuteEnabled())
                        && SdkConfigHolder.blockListConfig.isAutoMuteConfigured()
            )
            val safedCfg = cfg.toString()
            // Only the first "#{cfg}" is replaced, matched ignoring case; a template without it is
            // stored as is.
            this.contentJs = rawData.replaceFirst("#{cfg}", safedCfg, true)
        }
    }

    /**
     * Stays false until a script has been built.
     */
    override fun canFetchNow(): Boolean {
        return !contentJs.isNullOrEmpty()
    }

    override fun isNetworkAllowed(): Boolean {
        val lastUpdate = AHStorage.getSafeInstance().getLong("sdk_w_last_update", 0L)
        // The default delay is five days, 432,000,000 ms.
        val updateDelay =
            SdkConfigHolder.sdkConfigProvider.getObject("w_s")
                .optLong("w_delay_time",  5 * 24 * 60 * 60 * 1000L)
        // True while less than the delay has passed since the stored update time; with no stored
        // time (0) it is false unless the delay exceeds the current epoch time.
        return System.currentTimeMillis() - lastUpdate < updateDelay
    }

    fun getWrapperJs(): String? = contentJs

    /**
     * Marks this loader as no longer active.
     * */
    override fun start() {
        isAvailable.set(false)
    }

    override fun stop() {
        super.stop()
        // A missing stored copy becomes an empty string, which buildWrapperJs ignores, so the
        // current script is kept.
        val localString = AHStorage.getSafeInstance().getRawData("wrapper.js"
            , "ge_sdk_w_exist"
        )
        buildWrapperJs(localString.orEmpty())
    }

    override fun getTimeoutMs(): Long {
        return 0
    }

}
