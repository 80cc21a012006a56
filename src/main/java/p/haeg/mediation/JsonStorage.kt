/*
 * Gives typed reads with defaults over a JSON config, rebuilding the JSONObject from
 * baseJsonConfig through toJson on every access. All getters synchronize on the instance. Missing
 * keys yield an empty array or object, 0, false, an empty string, or the supplied fallback.
 */
package p.haeg.mediation

import org.json.JSONArray
import org.json.JSONObject

class JsonStorage(
    val baseJsonConfig: JsonConvertible,
) {

    /**
     * Every read calls toJson again, so two getter calls may see different snapshots if the config
     * changes between them.
     */
    @get:Synchronized
    val json: JSONObject
        get() {
            return baseJsonConfig.toJson()
        }

    @Synchronized
    fun getArray(name: String?): JSONArray {
        return json.optJSONArray(name) ?: JSONArray()
    }

    @Synchronized
    fun getObject(name: String?): JSONObject {
        return json.optJSONObject(name) ?: JSONObject()
    }

    @Synchronized
    fun getLong(name: String?): Long {
        return json.optLong(name, 0)
    }

    @Synchronized
    fun getString(name: String?): String? {
        return json.optString(name, "")
    }

    @Synchronized
    fun getBoolean(name: String?): Boolean {
        return json.optBoolean(name, false)
    }

    @Synchronized
    fun getDouble(name: String?): Double {
        return json.optDouble(name, 0.0)
    }

    @Synchronized
    fun getInt(name: String?, fallback: Int): Int {
        return json.optInt(name, fallback)
    }

    @Synchronized
    fun getLong(name: String?, fallback: Long): Long {
        return json.optLong(name, fallback)
    }

    @Synchronized
    fun getString(name: String?, fallback: String): String? {
        return json.optString(name, fallback)
    }

}
