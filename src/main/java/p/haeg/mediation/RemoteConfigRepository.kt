/*
 * Holds one remote JSON configuration and answers feature-flag and settings queries from it.
 * applyConfig parses the payload, or on empty input the copy looked up under the cache keys given
 * to ConfigService, into a root object and four sections. The getters read those sections with opt
 * calls and built-in defaults, so queries before a successful apply get the defaults. The
 * ConfigService overrides supply timing, validation and the success and failure hooks, while three
 * AtomicBoolean flags track whether an apply is pending, whether the repository is active and
 * whether init was requested.
 */
package p.haeg.mediation

import com.appharbr.sdk.engine.AdSdk
import com.appharbr.sdk.storage.AHStorage
import java.util.concurrent.atomic.AtomicBoolean
import org.json.JSONArray
import org.json.JSONException
import org.json.JSONObject

class RemoteConfigRepository : ConfigService(
    configParams = CacheConfig(
        fileNameToCache = "bl_ge.txt",
        configEndPoint = BlocklistConfigRequest(SdkSession.apiKey, AdContent(false), Any::class.java, null),
        lastCachingTimePrefKey = "bl_last_update",
        existencePrefKey = "ge_bl_exist"
    )
), JsonConvertible {

    /**
     * The whole parsed payload, returned as is by toJson and replaced by an empty object when
     * parsing fails.
     */
    private var rootConfig: JSONObject = JSONObject()
    /**
     * Sections cut from rootConfig by applyConfig; each is an empty object when its key is
     * missing, so the getters never see null.
     */
    private var domainsConfig: JSONObject = JSONObject()
    private var clickDomainsConfig: JSONObject = JSONObject()
    private var sdkSettings: JSONObject = JSONObject()
    private var sdkConfig: JSONObject = JSONObject()

    /**
     * Starts true and only onConfigApplied clears it; getLoadPending hands out this same instance,
     * so callers can read or reset it.
     */
    private val loadPending = AtomicBoolean(true)
    /**
     * Starts true; start clears it, setReady sets it and isActive reports it.
     */
    private val ready = AtomicBoolean(true)
    private val initRequested = AtomicBoolean(false)

    fun isAnalyticsEnabled(): Boolean = sdkSettings.optJSONObject("ff")?.optJSONObject("ana")?.optBoolean("e", false) ?: false

    /**
     * Defaults to 7 when ff, ana or mof is absent; getMinAnaCount likewise defaults to 1000.
     */
    fun getAnaDaysOffset(): Int = sdkSettings.optJSONObject("ff")?.optJSONObject("ana")?.optInt("mof",7)?:7

    fun getMinAnaCount(): Int = sdkSettings.optJSONObject("ff")?.optJSONObject("ana")?.optInt("mna",1000)?:1000

    fun isApsEnabled(): Boolean = sdkSettings.optJSONObject("ff")?.optJSONObject("aps")?.optBoolean("e", false) ?: false

    fun isApsMonitorEnabled(): Boolean = sdkConfig.optJSONObject("apsm")?.optBoolean("e", false) ?: false

    /**
     * Returns the whole sdk_config section, not only its apsm entry.
     */
    fun getApsmConfig(): JSONObject = sdkConfig

    fun isFcEnabled(): Boolean = sdkSettings.optJSONObject("ff")?.optJSONObject("fc")?.optBoolean("e", false) ?: false

    /**
     * Defaults are fc.mt 15 here, fcr.mt 20 in getFcrMaxTime and sc.t 24 in getScTimeout.
     */
    fun getFcMaxTime(): Long = sdkSettings.optJSONObject("ff")?.optJSONObject("fc")?.optLong("mt",15)?:15

    fun isFcrEnabled(): Boolean = sdkSettings.optJSONObject("ff")?.optJSONObject("fcr")?.optBoolean("e", false) ?: false

    fun isScEnabled(): Boolean = sdkSettings.optJSONObject("ff")?.optJSONObject("sc")?.optBoolean("e", false) ?: false

    fun getFcrMaxTime(): Long = sdkSettings.optJSONObject("ff")?.optJSONObject("fcr")?.optLong("mt",20)?:20

    fun getScTimeout(): Int = sdkSettings.optJSONObject("ff")?.optJSONObject("sc")?.optInt("t",24)?:24

    fun getClickDomains(): JSONObject = clickDomainsConfig

    fun getDomains(): JSONObject = domainsConfig

    fun getExtraConfig(): JSONObject? = sdkSettings.optJSONObject("ff")?.optJSONObject("x")

    /**
     * Reads ff.fcr.usan: each entry is read as an int, or -1 when it is not a number, and is kept
     * only if AdSdk.valueFrom gives non-null. For [3, "x", 3] it calls valueFrom(3), valueFrom(-1)
     * and valueFrom(3), and duplicates stay. A JSONException is logged and gives an empty list.
     */
    fun getFcrSdks() : List<AdSdk> {
        try {
            val json = sdkSettings.optJSONObject("ff")?.optJSONObject("fcr")
            val sdks = mutableListOf<AdSdk>()
            if (json != null) {
                val jsonArray: JSONArray? = json.optJSONArray("usan")
                if (jsonArray != null) {
                    for (i in 0 until jsonArray.length()) {
                        AdSdk.valueFrom(jsonArray.optInt(i, -1))?.let { sdks.add(it) }
                    }
                }
            }
            return sdks.toList()
        }catch (e : JSONException){
            Logger2.log(e)
        }

        return listOf()
    }

    /**
     * Same walk as getFcrSdks over ff.fc.usan; sdksOf does the same for tli and tlr.
     */
    fun getFcSdks() : List<AdSdk> {
        try {
            val json = sdkSettings.optJSONObject("ff")?.optJSONObject("fc")
            val sdks = mutableListOf<AdSdk>()
            if (json != null) {
                val jsonArray: JSONArray? = json.optJSONArray("usan")
                if (jsonArray != null) {
                    for (i in 0 until jsonArray.length()) {
                        AdSdk.valueFrom(jsonArray.optInt(i, -1))?.let { sdks.add(it) }
                    }
                }
            }
            return sdks.toList()
        }catch (e : JSONException){
            Logger2.log(e)
        }

        return listOf()
    }

    fun isReferenceMuteEnabled(): Boolean = feature("mute")?.optBoolean("e", false) ?: false

    fun isMuteIabCategoryEnabled(): Boolean = feature("mute")?.optBoolean("iab", false) ?: false

    fun isAutoMuteEnabled(): Boolean = feature("am")?.optBoolean("e", false) ?: false

    fun isAutoMuteConfigured(): Boolean = feature("am")?.optBoolean("c", false) ?: false

    fun isMutedByDefault(): Boolean = feature("aps")?.optBoolean("m", false) ?: false

    /**
     * Read from the top level of sdk_settings, not under ff; 24 when absent.
     */
    fun getRefreshHours(): Long = sdkSettings.optLong("rh", 24)

    // The "tli" and "tlr" sections: each has "e" (enabled), "tl" (time limits) and "usan" (networks left out).
    fun getTimeLimitJson(): JSONObject = sdkSettings.optJSONObject("ff") ?: JSONObject()

    fun isInterstitialTimeLimitEnabled(): Boolean = feature("tli")?.optBoolean("e", false) ?: false

    fun isRewardedTimeLimitEnabled(): Boolean = feature("tlr")?.optBoolean("e", false) ?: false

    fun getBlockedInterstitialSdks(): List<AdSdk> = sdksOf(feature("tli"))

    fun getBlockedRewardedSdks(): List<AdSdk> = sdksOf(feature("tlr"))

    fun isInitRequested(): Boolean = initRequested.get()

    fun setInitRequested(requested: Boolean) {
        initRequested.set(requested)
    }

    // True once the backend took this API key (client_active, onConfigStored); false after it refused it
    // (markFailureAndStop). RemoteConfig.canInitialize starts the init again while it is false.
    fun isStopped(): Boolean = AHStorage.getInstance().getBoolean("client_active", false)

    /**
     * Shared lookup for ff sub-sections; null when ff or the key is missing or is not an object.
     */
    private fun feature(key: String): JSONObject? = sdkSettings.optJSONObject("ff")?.optJSONObject(key)

    /**
     * A missing json or usan gives an empty list, and entries are filtered through AdSdk.valueFrom
     * as in getFcSdks.
     */
    private fun sdksOf(json: JSONObject?): List<AdSdk> {
        val ids = json?.optJSONArray("usan") ?: return listOf()
        return (0 until ids.length()).mapNotNull { AdSdk.valueFrom(ids.optInt(it, -1)) }
    }

    fun getLoadPending() : AtomicBoolean{
        return loadPending
    }

    @Synchronized
    fun optJsonObject(root: JSONObject, key: String): JSONObject {
        var result = JSONObject()
        try {
            if(root.has(key)){
                result = root.getJSONObject(key)
            }
        } catch (e: JSONException) {
            CrashReporter.INSTANCE.logException(e, "saved_exception", ErrorType.SDK_EXCEPTION, "exception", null)
            Logger2.log(e)
        }
        return result
    }

    override fun getTimeoutMs(): Long {
        // Same b_delay_time setting and 7,200,000 ms default as isNetworkAllowed.
        return SdkConfigHolder.sdkConfigProvider.getLong("b_delay_time", 7200000L)
    }

    override fun decodeConfig(rawData: String): String {
        // The payload is used as received, with no decoding step.
        return rawData
    }

    override fun applyConfig(decodedData: String?) {
        // Empty or null input goes to the ge_bl_exist check and the bl_ge.txt lookup; a false flag
        // or a null result returns and leaves the current config untouched.
        var data = decodedData ?: ""

        if (data.isEmpty()) {
            val hasConfig = AHStorage.a().a("ge_bl_exist", false)
            if (!hasConfig) return
            data = AHStorage.a().a("bl_ge.txt", "ge_bl_exist") ?: return
        }

        // Stops before parsing when the stored copy is empty as well.
        if (data.isEmpty()) return

        try {
            // The sections are taken only after the whole payload parses, so if parsing throws,
            // only rootConfig is reset and the four sections keep their earlier objects.
            rootConfig = JSONObject(data)
            clickDomainsConfig = optJsonObject(rootConfig, "clkDomains")
            domainsConfig = optJsonObject(rootConfig, "domains")
            sdkSettings = optJsonObject(rootConfig, "sdk_settings")
            sdkConfig = optJsonObject(rootConfig, "sdk_config")
        } catch (e: Exception) {
            rootConfig = JSONObject()
            Logger2.log(e)
        }
    }

    @Synchronized
    override fun onConfigApplied() {
        // Runs after an apply, so loadPending turns false even if parsing failed.
        loadPending.set(false)
    }

    override fun onConfigStored() {
        AHStorage.a().b("client_active", true)
        AHStorage.a().b("client_last_key")
    }

    override fun markFailureAndStop() {
        // Base-class failure handling runs first; the ge_bl_exist and client_active keys passed
        // false here are the ones applyConfig and isStopped check.
        super.markFailureAndStop()
        AHStorage.a().b("ge_bl_exist", false)
        AHStorage.a().b("client_active", false)
        AHStorage.a().c("client_last_key", SdkSession.apiKey)
    }

    // True while the last update is more recent than the configured delay.
    override fun isNetworkAllowed(): Boolean {
        // If the last update came one hour ago, 3,600,000 < 7,200,000 gives true; with no stored
        // time, lastSuccess is 0, the difference is the whole epoch time and the result is false.
        val lastSuccess = AHStorage.a().a("bl_last_update", 0L)
        val delay = SdkConfigHolder.sdkConfigProvider.getLong("b_delay_time", 7200000L)
        val now = System.currentTimeMillis()
        return now - lastSuccess < delay
    }

    override fun canFetchNow(): Boolean {
        // && binds tighter than ||, so a non-empty domains section alone gives true; otherwise
        // rootConfig and clickDomains must both be non-empty.
        return rootConfig.length() > 0 && clickDomainsConfig.length() > 0 || domainsConfig.length() > 0
    }

    override fun start() {
        // Leaves isActive false until setReady(true) is called.
        ready.set(false)
    }

    override fun isValidConfig(decodedData: String): Boolean {
        return try {
            // Valid only if the text parses as a JSON object; an array or malformed text gives
            // false.
            JSONObject(decodedData)
            true
        } catch (e: JSONException) { false }
    }

    override fun isCacheable(): Boolean = false

    override fun toJson(): JSONObject {
        // Returns rootConfig itself, not a copy.
        return rootConfig
    }

    override fun isActive(): Boolean {
        return ready.get()
    }

    fun setReady(ready: Boolean) {
        this.ready.set(ready)
    }

}
