package p.haeg.mediation

import java.util.Locale

/**
 * Finds a string of an ad by reflection (through ReflectionUtils' search): the first string under
 * the source whose text contains a given key or value, ignoring case. The result's parent is what
 * holds the string, e.g. the map whose key it is.
 */
object ValueFetcher {

    private fun text(id: AdObjectType?, source: Any?, key: String?, md: Int?, exact: Boolean = false, ml: Int? = 0): ReflectionResult<String>? {
        if (key.isNullOrEmpty()) return null
        val needle = key.lowercase(Locale.US)
        val maxLength = ml ?: 0
        return ReflectionUtils.find(id, String::class.java, source, md, needle) {
            val value = it as String
            (maxLength <= 0 || value.length <= maxLength) && if (exact) value == key else value.lowercase(Locale.US).contains(needle)
        }
    }

    @Suppress("UNCHECKED_CAST")
    @JvmStatic
    fun <T> fetch(id: AdObjectType?, source: Any?, key: String?, md: Int?): ReflectionResult<T>? = text(id, source, key, md) as ReflectionResult<T>?

    @JvmStatic
    fun fetchValue(id: AdObjectType?, source: Any?, key: String?, md: Int?): ReflectionResult<String>? = text(id, source, key, md)

    @JvmStatic
    fun findByKey(id: AdObjectType?, source: Any?, key: String?, md: Int?): ReflectionResult<String>? = text(id, source, key, md)

    /** [exact]: the string must equal [key]; [ml]: the most characters it may have (0: any). */
    @JvmStatic
    fun findByKey(id: AdObjectType?, source: Any?, key: String?, exact: Boolean, ml: Int?, md: Int?): ReflectionResult<String>? =
        text(id, source, key, md, exact, ml)

    @JvmStatic
    fun findValue(source: Any?, value: String?, md: Int?): ReflectionResult<String>? = text(null, source, value, md)

    @JvmStatic
    fun findValue(id: AdObjectType?, source: Any?, value: String?, md: Int?): ReflectionResult<String>? = text(id, source, value, md)

    @JvmStatic
    fun findByValue(source: Any?, value: String?, md: Int?): ReflectionResult<String>? = text(null, source, value, md)

    @JvmStatic
    fun findText(source: Any?, text: String?, md: Int?): ReflectionResult<String>? = text(null, source, text, md)
}
