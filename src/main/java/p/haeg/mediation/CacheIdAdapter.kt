/*
 * Reads the "hb_cache_id" value from the ad view once, at construction, and attaches it whenever
 * setRef is called. Errors while loading are logged, and errors while attaching are ignored.
 */
package p.haeg.mediation

import android.util.ArrayMap
import java.lang.ref.WeakReference

class CacheIdAdapter(adNetworkParams: AdNetworkParams, private val adUUIDReflectionId: AdObjectType) :
    PrebidAdNetworkData(adNetworkParams) {

    private var cacheId: String? = null

    init {
        try {
            loadCacheId()
        } catch (e: Exception) {
            Logger2.log(e)
        }
    }

    override fun setRef(adView: WeakReference<Any>) {
        try {
            // A missing id is attached as an empty string.
            attachCacheId(adView, cacheId ?: "")
        } catch (_: Exception) {

        }
    }

    private fun loadCacheId() {
        // The fetched value's parent must be an ArrayMap holding the key. A null ad view, a failed
        // fetch or any other parent type leaves cacheId null.
        cacheId = adNetworkParams.adView?.let { adView ->
            ValueFetcher.fetch<String>(
                adUUIDReflectionId,
                adView,
                "hb_cache_id",
                adNetworkConfig?.adUuid?.md
            )?.parent as? ArrayMap<*, *>
        }?.get("hb_cache_id") as? String
    }

}
