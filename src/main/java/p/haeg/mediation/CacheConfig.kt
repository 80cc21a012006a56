/*
 * Groups the cache file name, its loader endpoint, and preference keys for the last caching time
 * and for existence.
 */
package p.haeg.mediation

class CacheConfig(
    val fileNameToCache: String,
    val configEndPoint: AdLoaderBase<Any>,
    val lastCachingTimePrefKey: String,
    val existencePrefKey: String
)
