package p.haeg.mediation

/**
 * Finds values (mostly strings: creative ids, HTML or VAST tags, JSON) inside an ad network's object
 * graph by reflection, down to a maximum depth ("md"). A value matches a key when it is the value under
 * that key in a map, or a string that contains the key (an empty key matches any string), and is no
 * longer than the maximum length ("ml") when one is given. Lookups under a reflection key follow the
 * field path cached for that key first (see ReflectionUtils).
 */
object AdDataExtractor {

    private fun isMatch(value: Any, key: String?, ml: Int): Boolean =
        value is String && (key.isNullOrEmpty() || value.contains(key)) && (ml <= 0 || value.length <= ml)

    @Suppress("UNCHECKED_CAST")
    private fun <T> lookup(id: AdObjectType?, source: Any?, key: String?, ml: Int, md: Int?, anyValue: Boolean): ReflectionResult<T>? {
        source ?: return null
        if (!key.isNullOrEmpty()) {
            ReflectionUtils.search(source, md) { it is Map<*, *> && it[key].let { v -> v != null && (anyValue || v is String && (ml <= 0 || v.length <= ml)) } }
                ?.let { hit -> return ReflectionResult((hit.value as Map<*, *>)[key] as T, hit.path, hit.value, md ?: 0) }
        }
        return ReflectionUtils.find(id, String::class.java, source, md, key) { isMatch(it, key, ml) } as ReflectionResult<T>?
    }

    private fun all(source: Any?, key: String?, ml: Int, md: Int?): List<ReflectionResult<String>> =
        ReflectionUtils.collect(source, md) { isMatch(it, key, ml) }.map { ReflectionResult(it as String, null, null, md ?: 0) }

    @JvmStatic
    fun <T> extract(adObjectType: AdObjectType?, sourceObj: Any?, adObjectId: String?, adObjectLoaderDetails: Int?): ReflectionResult<T>? =
        lookup(adObjectType, sourceObj, adObjectId, 0, adObjectLoaderDetails, true)

    @JvmStatic
    fun extract(key: AdObjectType?, source: Any?, fieldKey: String?, safe: Boolean, ml: Int, md: Int): ReflectionResult<String>? =
        lookup(key, source, fieldKey, ml, md, false)

    @JvmStatic
    fun extractString(key: AdObjectType?, source: Any?, fieldKey: String?, safe: Boolean, ml: Int, md: Int): ReflectionResult<String>? =
        lookup(key, source, fieldKey, ml, md, false)

    @JvmStatic
    fun extractString(key: AdObjectType?, source: Any?, fieldKey: String?, md: Int?): ReflectionResult<String>? =
        lookup(key, source, fieldKey, 0, md, false)

    @JvmStatic
    fun extractData(key: AdObjectType?, source: Any?, fieldKey: String?, md: Int?): ReflectionResult<String>? =
        lookup(key, source, fieldKey, 0, md, false)

    @JvmStatic
    fun findString(key: AdObjectType?, source: Any?, fieldKey: String?, md: Int?): ReflectionResult<String>? =
        lookup(key, source, fieldKey, 0, md, false)

    /** Every string that contains [match], no longer than [maxDepth] characters, down to [matchExpressions] levels. */
    @JvmStatic
    fun extractStrings(objectType: AdObjectType?, base: Any?, match: String, maxDepth: Int, matchExpressions: Int?): List<ReflectionResult<String>> =
        all(base, match, maxDepth, matchExpressions)

    @JvmStatic
    fun getStringOrEmpty(source: Any?, key: String?, md: Int?): List<ReflectionResult<String>> = all(source, key, 0, md)

    @JvmStatic
    fun getStringOrEmpty(id: AdObjectType?, source: Any?, key: String?, extra: Any?, md: Int?): List<ReflectionResult<String>> =
        all(source, key, 0, md)

    @JvmStatic
    fun extractFirstString(data: Any?, match: String, matchExpressions: Int?): ReflectionResult<String>? =
        lookup(null, data, match, 0, matchExpressions, false)

    @JvmStatic
    fun extractValue(data: Any?, key: String?, md: Int?): ReflectionResult<Any>? = lookup(null, data, key, 0, md, true)

    @JvmStatic
    fun findValue(adObjectType: AdObjectType?, adObject: Any?, accessor: String?, md: Int?): ReflectionResult<Any>? =
        lookup(adObjectType, adObject, accessor, 0, md, true)

    @JvmStatic
    fun extractByKey(source: Any?, key: String, depth: Int): ReflectionResult<String>? = lookup(null, source, key, 0, depth, false)

    /** The value of a static String field, such as an SDK's version constant. */
    @JvmStatic
    fun readStringField(clazz: Class<*>, fieldName: String): String? = try {
        clazz.getDeclaredField(fieldName).apply { isAccessible = true }.get(null) as? String
    } catch (e: Exception) {
        null
    }

    @JvmStatic
    fun clearCache() = ReflectionUtils.clearCache()
}
