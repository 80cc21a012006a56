package p.haeg.mediation

import org.json.JSONObject

/**
 * Finds the JSON payload an ad network keeps for an ad (its metadata: creative id, content, impression
 * id...) by reflection: the first JSONObject, or string holding a JSON object, down to [md] levels
 * that contains the match expression [me] and has every key of [keys]. The field path to it is
 * cached under the reflection key (see ReflectionUtils).
 */
object AdMetadataJsonBuilder {

    private fun toJson(value: Any): JSONObject? = when (value) {
        is JSONObject -> value
        is String -> if (value.trimStart().startsWith("{")) runCatching { JSONObject(value) }.getOrNull() else null
        else -> null
    }

    private fun fits(json: JSONObject, me: String?, keys: List<String>?): Boolean =
        (me.isNullOrEmpty() || json.toString().contains(me)) && (keys.isNullOrEmpty() || keys.all { json.has(it) })

    @JvmStatic
    fun build(type: AdObjectType?, adObject: Any?, me: String?, keys: List<String>?, md: Int?): JSONObject? =
        ReflectionUtils.find(type, Any::class.java, adObject, md) { value -> toJson(value)?.let { fits(it, me, keys) } == true }
            ?.`object`?.let { toJson(it) }

    @JvmStatic
    fun buildJson(type: AdObjectType?, adObject: Any?, me: String?, keys: List<String>?, md: Int?): JSONObject? =
        build(type, adObject, me, keys, md)

    @JvmStatic
    fun findJson(type: AdObjectType?, adObject: Any?, me: String?, keys: List<String>?, md: Int?): JSONObject? =
        build(type, adObject, me, keys, md)

    @JvmStatic
    fun extractJson(type: AdObjectType?, adObject: Any?, me: String?, keys: List<String>?, md: Int?): JSONObject? =
        build(type, adObject, me, keys, md)

    @JvmStatic
    fun clearCache() = ReflectionUtils.clearCache()
}
