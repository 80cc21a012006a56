/*
 * Builds per-SDK timeout maps for interstitial and rewarded ads. It prefers the remote
 * configuration's time-limit entries and falls back to the time-limit JSON from the block-list
 * config. isAdAllowed then requires four things: the format is allowed by a loaded, non-idle
 * remote config; the time-limit feature is enabled for the format; the SDK is not blocked; and the
 * SDK has a positive timeout. loadTimeouts runs from init and replaces both maps whenever it is
 * called again.
 */
package p.haeg.mediation

import com.appharbr.sdk.configuration.TimeLimitConfig
import com.appharbr.sdk.engine.AdSdk
import com.appharbr.sdk.engine.adformat.AdFormat
import org.json.JSONObject

class AdTimeoutConfig {
    /**
     * Filled by init, since buildTimeouts never returns null; an SDK missing from the map counts
     * as timeout 0 in hasTimeout.
     */
    var interstitialTimeouts: Map<AdSdk, Int>? = null
        private set
    var rewardedTimeouts: Map<AdSdk, Int>? = null
        private set

    init {
        loadTimeouts()
    }

    fun loadTimeouts() {
        interstitialTimeouts = buildTimeouts(
            AdFormat.INTERSTITIAL, KEY_INTERSTITIAL_TIMEOUT, getInterstitialSdks()
        )
        rewardedTimeouts = buildTimeouts(
            AdFormat.REWARDED, KEY_REWARDED_TIMEOUT, getRewardedSdks()
        )
    }

    private fun buildTimeouts(
        format: AdFormat,
        jsonKey: String,
        allSdks: List<AdSdk>
    ): Map<AdSdk, Int> {
        val sdkConfig = RemoteConfig.instance.configuration
        // The remote source wins only if its map is non-empty and has this format; if the entry
        // exists but its seconds map is null, the result is an empty map and the JSON fallback is
        // not tried.
        if (sdkConfig?.getTimeLimitConfigs()?.isNotEmpty() == true &&
            sdkConfig?.getTimeLimitConfigs()?.containsKey(format) == true
        ) {
            return mapTimeoutsToSdks(sdkConfig?.getTimeLimitConfigs()?.get(format)?.timeLimitInSeconds, allSdks)
        }

        // Fallback, used only when the remote config has no entry for this format.
        val finalTimeLimit = parseTimeLimitConfig(
            format = format,
            jsonKey = jsonKey,
            json = SdkConfigHolder.blockListConfig.getTimeLimitJson()
        )?.timeLimitInSeconds

        return mapTimeoutsToSdks(finalTimeLimit, allSdks)
    }

    // Entries without networks apply to every SDK; entries with networks override them.
    private fun mapTimeoutsToSdks(
        finalTimeLimit: Map<Int, List<AdSdk>>?,
        allSdks: List<AdSdk>
    ): Map<AdSdk, Int> {
        // Example: {30: [], 10: [ADMOB]} gives every SDK in allSdks the value 30 and then ADMOB
        // the value 10; SDKs named in an entry but absent from allSdks are still added.
        val resultMap = mutableMapOf<AdSdk, Int>()
        // If several entries have no networks, each one overwrites the previous for all SDKs, so
        // the last one iterated wins.
        finalTimeLimit?.filterValues { it.isEmpty() }?.forEach { (delay, _) ->
            allSdks.forEach { sdk ->
                resultMap[sdk] = delay
            }
        }
        finalTimeLimit?.filterValues { it.isNotEmpty() }
            ?.forEach { (delay, sdks) ->
                sdks.forEach { sdk ->
                    resultMap[sdk] = delay
                }
            }
        return resultMap
    }

    private fun parseTimeLimitConfig(
        format: AdFormat,
        jsonKey: String,
        json: JSONObject?
    ): TimeLimitConfig? {
        // The section is used only when its enabled flag is true; a missing flag reads as false
        // and the whole result is null.
        val timeLimitJson = json?.optJSONObject(jsonKey)?.takeIf { it.optBoolean(TIME_CONFIG_ENABLED_KEY) }

        return timeLimitJson?.let { config ->
            val timeLimitConfig = TimeLimitConfig(format)
            val timeLimitArray = config.optJSONArray(TIME_LIMIT_CONFIG_ARRAY)

            timeLimitArray?.let { array ->
                for (i in 0 until array.length()) {
                    // Array elements that are not objects are skipped.
                    val timeLimitObject = array.optJSONObject(i) ?: continue

                    // A missing value becomes 0, which hasTimeout treats as no timeout.
                    val timeLimit = timeLimitObject.optInt(TIME_LIMIT_VALUE_KEY, 0)

                    val adNetworksArray = timeLimitObject.optJSONArray(AD_NETWORKS_KEY)
                    // A missing network array gives an empty array; entries that are not integers
                    // read as -1 and are dropped with any real -1.
                    val adNetworksIntArray = IntArray(adNetworksArray?.length() ?: 0) {
                        adNetworksArray?.optInt(it, -1) ?: -1
                    }.filter { it != -1 }.toIntArray()

                    val adNetworks = AdSdk.valueFrom(adNetworksIntArray)

                    timeLimitConfig.appendConfig(timeLimit, adNetworks)
                }
            }
            timeLimitConfig
        }
    }

    /**
     * Checks short-circuit in this order, and all four must hold.
     */
    fun isAdAllowed(adFormat: AdFormat, adNetwork: AdSdk): Boolean {
        return isFormatAllowed(adFormat) &&
                isFormatEnabled(adFormat) &&
                isNotBlockedByNetworks(adFormat, adNetwork) &&
                hasTimeout(adFormat, adNetwork)
    }

    private fun isFormatAllowed(format: AdFormat): Boolean {
        val sdkConfig = RemoteConfig.instance
        // A missing configuration or an idle state rejects every format.
        return sdkConfig.configuration != null && !sdkConfig.isIdle && AdUtils.isFormatAllowed(
            sdkConfig.configuration?.getAdFormatsConfig(), format
        )
    }

    private fun isFormatEnabled(format: AdFormat): Boolean {
        // Only rewarded and interstitial can be enabled; every other format is rejected.
        return when (format) {
            AdFormat.REWARDED -> SdkConfigHolder.blockListConfig.isRewardedTimeLimitEnabled()
            AdFormat.INTERSTITIAL -> SdkConfigHolder.blockListConfig.isInterstitialTimeLimitEnabled()
            else -> false
        }
    }

    private fun isNotBlockedByNetworks(adFormat: AdFormat, adNetwork: AdSdk): Boolean {
        return when (adFormat) {
            AdFormat.INTERSTITIAL -> !SdkConfigHolder.blockListConfig.getBlockedInterstitialSdks().contains(adNetwork)
            AdFormat.REWARDED -> !SdkConfigHolder.blockListConfig.getBlockedRewardedSdks().contains(adNetwork)
            else -> false
        }
    }

    private fun hasTimeout(format: AdFormat, sdk: AdSdk): Boolean {
        val timeoutMap = when (format) {
            AdFormat.INTERSTITIAL -> interstitialTimeouts
            AdFormat.REWARDED -> rewardedTimeouts
            else -> return false
        }
        // An absent SDK or a timeout of 0 or below means no timeout.
        return (timeoutMap?.get(sdk) ?: 0) > 0
    }

    /**
     * Both formats use the same SDK list; SDKs outside it get a timeout only from entries that
     * name them.
     */
    private fun getInterstitialSdks() = listOf(
        AdSdk.ADCOLONY,
        AdSdk.ADMOB,
        AdSdk.APPLOVIN,
        AdSdk.BID_MACHINE,
        AdSdk.BIGO_ADS,
        AdSdk.CHARTBOOST,
        AdSdk.FACEBOOK,
        AdSdk.FYBER,
        AdSdk.GAM,
        AdSdk.INMOBI,
        AdSdk.IRONSOURCE,
        AdSdk.MINTEGRAL,
        AdSdk.MOLOCO,
        AdSdk.MYTARGET,
        AdSdk.PANGLE,
        AdSdk.PREBID,
        AdSdk.UNITY,
        AdSdk.VUNGLE,
        AdSdk.YANDEX
    )

    private fun getRewardedSdks() = listOf(
        AdSdk.ADCOLONY,
        AdSdk.ADMOB,
        AdSdk.APPLOVIN,
        AdSdk.BID_MACHINE,
        AdSdk.BIGO_ADS,
        AdSdk.CHARTBOOST,
        AdSdk.FACEBOOK,
        AdSdk.FYBER,
        AdSdk.GAM,
        AdSdk.INMOBI,
        AdSdk.IRONSOURCE,
        AdSdk.MINTEGRAL,
        AdSdk.MOLOCO,
        AdSdk.MYTARGET,
        AdSdk.PANGLE,
        AdSdk.PREBID,
        AdSdk.UNITY,
        AdSdk.VUNGLE,
        AdSdk.YANDEX
    )

    override fun toString(): String {
        // "None" appears only while a map is null, which cannot happen once init has run.
        val interstitialTimeoutsStr = interstitialTimeouts?.entries?.joinToString { "${it.key.name}=${it.value}" } ?: "None"
        val rewardedTimeoutsStr = rewardedTimeouts?.entries?.joinToString { "${it.key.name}=${it.value}" } ?: "None"

        return """
        Interstitial Timeouts: $interstitialTimeoutsStr
        Rewarded Timeouts: $rewardedTimeoutsStr
    """.trimIndent()
    }

    companion object {
        /**
         * Short JSON keys read from the time-limit config.
         */
        private const val TIME_CONFIG_ENABLED_KEY = "e"
        private const val TIME_LIMIT_CONFIG_ARRAY = "tl"
        private const val TIME_LIMIT_VALUE_KEY = "t"
        private const val AD_NETWORKS_KEY = "n"
        private const val KEY_INTERSTITIAL_TIMEOUT = "tli"
        private const val KEY_REWARDED_TIMEOUT = "tlr"
    }
}
