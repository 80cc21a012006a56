/*
 * Decides whether an ad came from a Prebid cache and, if so, returns a bidder provider matching
 * the ad format. resolve takes the cache-id map from the bid object and strips the Prebid_ prefix
 * from each id. It then gets a target URL: searched in the ad view for native ads, taken from the
 * holder's data otherwise. That URL must mention prebid and contain one of the ids. The config
 * loaded at construction supplies lookup hints for both searches.
 */
package p.haeg.mediation

import android.util.ArrayMap
import com.appharbr.sdk.engine.AdSdk
import com.appharbr.sdk.engine.adformat.AdFormat

internal class PrebidCacheResolver(private val adNetworkParams: AdNetworkParams) : AdDataResolver {
    private var config: AdConfigBody? = null
    /**
     * getCacheData and findCacheId try keys in this order.
     */
    private val cacheKeys = listOf("hb_cache_id_local", "hb_cache_id", "hb_uuid")

    init {
        loadConfig()
    }

    override fun resolve(adDataHolder: AdDataHolder<*>?): AdProvider? {
        if (!hasCacheData() || isPrebidNotEnabled()) return null

        val cacheData = getCacheData()
        // Example: {hb_cache_id: "Prebid_abc", hb_uuid: ""} becomes {hb_cache_id: "abc"}.
        // Non-string and blank values are dropped, and toMap keeps cacheKeys order.
        val cleanCache = cacheKeys
            .mapNotNull { key ->
                cacheData[key]
                    ?.let { (it as? String)?.removePrefix("Prebid_") }
                    ?.takeIf { it.isNotBlank() }
                    ?.let { key to it }
            }
            .toMap()

        val targetUrl = if (adNetworkParams.mediatorExtraData.adFormat == AdFormat.NATIVE) {
            findCacheId(cleanCache)
        } else {
            adDataHolder?.data as? String
        }

        // An empty cleanCache makes the any() check fail, so resolve returns null.
        val validPrebid = targetUrl
            ?.takeIf { it.contains("prebid", ignoreCase = true) }
            ?.takeIf { cache -> cleanCache.values.any { cache.contains(it) } }
            ?: return null

        return createFormatHandler()
    }

    private fun getCacheData(): ArrayMap<String, Any?> {
        val bidObject = PrebidHelper.getBidObject(adNetworkParams) ?: return ArrayMap()

        // Returns the first non-empty map, so a later key is consulted only when earlier ones find
        // nothing.
        cacheKeys.forEach { key ->
            fetchCacheMap(bidObject, key)
                ?.takeIf { it.isNotEmpty() }
                ?.let { return it }
        }

        return ArrayMap()
    }

    fun hasCacheData(): Boolean = PrebidHelper.getBidObject(adNetworkParams) != null

    private fun isPrebidNotEnabled(): Boolean {
        val extra = adNetworkParams.mediatorExtraData
        return !AdConfigManager.instance.isFormatSupported(AdSdk.PREBID, extra.adFormat)
    }

    private fun loadConfig() {
        with(adNetworkParams.mediatorExtraData) {
            // Stays null when the adapter config is not an AdConfigHolder3; lookups then run with
            // a null md.
            config = (AdConfigManager.instance.getAdapter(adSdk, adFormat) as? AdConfigHolder3)?.getPrebidConfig()
        }
    }

    private fun findCacheId(cacheMap: Map<String, String>): String? {
        // Keys present in the cache are tried first, then the rest; the first non-blank http
        // string wins.
        cacheMap.keys.forEach { key ->
            findHttpUrl(key)?.takeIf { it.isNotBlank() }?.let { return it }
        }
        cacheKeys
            .filterNot { cacheMap.containsKey(it) }
            .forEach { key ->
                findHttpUrl(key)?.takeIf { it.isNotBlank() }?.let { return it }
            }
        return null
    }

    private fun fetchCacheMap(bidObject: Any, key: String): ArrayMap<String, Any?>? {
        return try {
            val searchResult = AdDataExtractor.findValue(
                adObjectType = AdObjectType.UNCACHEABLE,
                adObject = bidObject,
                accessor = key,
                md = config?.pUuid?.md
            )

            @Suppress("UNCHECKED_CAST")
            searchResult?.parent as? ArrayMap<String, Any?>
        } catch (e: Exception) {
            Logger2.logException(e)
            null
        }
    }

    private fun createFormatHandler(): AdProvider? {
        return when (adNetworkParams.mediatorExtraData.adFormat) {
            AdFormat.BANNER -> BidderAdapterFactory2("")
            AdFormat.INTERSTITIAL -> BidderAdNetworkFactory("")
            AdFormat.REWARDED -> BidderAdapterFactory("")
            AdFormat.NATIVE -> BidderAdNetworkInfo(DefaultBiddingFactory(), "")
            else -> null
        }
    }

    private fun findHttpUrl(key: String): String? {
        return AdDataExtractor.getStringOrEmpty(
            AdObjectType.GAM_PREBID_NATIVE_STRING,
            adNetworkParams.adView,
            key,
            null,
            config?.adData?.md
        ).firstNotNullOfOrNull { searchResult ->
            (searchResult.`object` as String).takeIf { it.startsWith("http") }
        }
    }
}
