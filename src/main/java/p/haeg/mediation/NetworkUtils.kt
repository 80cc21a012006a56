/*
 * Stateless helpers for the mediation code: JSON tree searches, version comparison, a Base64 shape
 * check, package and WebView checks, a spread statistic, and wrappers that turn thrown exceptions
 * into logged Result values.
 */
package p.haeg.mediation

import android.content.Context
import android.content.pm.PackageManager
import android.os.Build
import kotlin.coroutines.AbstractCoroutineContextElement
import kotlin.coroutines.CoroutineContext
import kotlin.math.sqrt
import kotlinx.coroutines.CoroutineExceptionHandler
import org.json.JSONArray
import org.json.JSONObject

internal object NetworkUtils {

    /**
     * Discards any exception passed to it, neither logging nor rethrowing it.
     */
    val exceptionHandler: CoroutineExceptionHandler = object : AbstractCoroutineContextElement(CoroutineExceptionHandler),
        CoroutineExceptionHandler {
        override fun handleException(context: CoroutineContext, exception: Throwable) {}
    }

    /**
     * Checks only the shape of padded standard Base64 and does not decode. 'QUJD' passes, while
     * 'QUJ' and the URL-safe '-' and '_' fail.
     */
    fun isValidBase64(input: String?): Boolean = !input.isNullOrBlank() && input.length % 4 == 0
            && input.matches(Regex("^([A-Za-z0-9+/]{4})*([A-Za-z0-9+/]{4}|[A-Za-z0-9+/]{3}=|[A-Za-z0-9+/]{2}==)$"))

    @JvmStatic
    fun toSingletonList(strData: String) = listOf(strData)


    @JvmStatic
    fun toStringList(vararg listOfStrings: String): List<String> {
        return listOf(*listOfStrings)
    }

    fun isPackageEnabled(context: Context, packageName: String): Boolean {
        // Any failure, such as a missing package, yields false; API 33 and above needs the
        // PackageInfoFlags overload.
        return kotlin.runCatching {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                context.packageManager.getPackageInfo(packageName, PackageManager.PackageInfoFlags.of(0))
            } else {
                @Suppress("DEPRECATION")
                context.packageManager.getPackageInfo(packageName, 0)
            }.applicationInfo?.enabled ?: false
        }.getOrElse { false }
    }

    /** Runs [block] and gives its outcome; a failure is logged, never thrown. */
    fun <T> runSafely(block: () -> T): Result<T> = runCatching(block).onFailure { Logger2.logException(it) }

    @Suppress("UNCHECKED_CAST")
    fun <T> JSONObject?.findValueByKey(targetKey: String): T? {
        this ?: return null
        if (targetKey.isEmpty()) return null
        if (this.has(targetKey)) return this[targetKey] as? T
        val keys = this.keys()
        while (keys.hasNext()) {
            val value = this[keys.next()]
            if (value is JSONObject) {
                val result = value.findValueByKey<T>(targetKey)
                if (result != null) return result
                continue
            }
            if (value is JSONArray) {
                for (i in 0 until value.length()) {
                    val arrayItem = value[i]
                    if (arrayItem is JSONObject) {
                        val result = arrayItem.findValueByKey<T>(targetKey)
                        if (result != null) return result
                    }
                }
            }
        }
        return null
    }

    @Suppress("DEPRECATION")
    fun isWebViewAvailable(context: Context): Boolean {
        // Either system WebView package being enabled is enough; otherwise a successful
        // CookieManager.getInstance call counts as available.
        if (isPackageEnabled(context, "com.google.android.webview") ||
            isPackageEnabled(context, "com.android.webview")
        )
            return true

        val result = Result.runCatching {
            android.webkit.CookieManager.getInstance()
            true
        }
        return result.isSuccess
    }

    /**
     * Returns the population standard deviation truncated to Long, or 0 for an empty list. For 2,
     * 4, 4, 4, 5, 5, 7, 9 the mean is 5, the mean squared deviation is 4 and the result is 2.
     */
    fun calculateVariance(listOfNumbers: List<Long>) = if (listOfNumbers.isEmpty()) {
        0L
    } else {
        val mean = listOfNumbers.sum().toDouble() / listOfNumbers.size
        sqrt(
            listOfNumbers
                .asSequence()
                .map {
                    (it - mean) * (it - mean)
                }
                .average()
        ).toLong()
    }

    @JvmStatic
    fun compareVersions(firstVersion: String, secondVersion: String): Int {
        if (firstVersion == secondVersion) {
            return 0
        }
        val firstParts = firstVersion.split(".")
        val secondParts = secondVersion.split(".")

        for (i in 0 until minOf(firstParts.size, secondParts.size)) {
            val firstPart = firstParts[i].takeWhile { it.isDigit() }.toIntOrNull() ?: 0
            val secondPart = secondParts[i].takeWhile { it.isDigit() }.toIntOrNull() ?: 0
            if (firstPart > secondPart) {
                return 1
            } else if (firstPart < secondPart) {
                return -1
            }
        }

        return when {
            firstParts.size > secondParts.size -> 1
            firstParts.size < secondParts.size -> -1
            else -> 0
        }
    }

    /**
     * Returns this when one of its child objects has targetKey, otherwise the first such object
     * found deeper through nested objects. Keys on this object itself are not matched, and arrays
     * are not entered.
     */
    fun JSONObject?.findParentObject(targetKey: String?): JSONObject? {
        if (this == null || targetKey == null) return null

        val keys = this.keys()
        while (keys.hasNext()) {
            val value = this.get(keys.next())
            if (value is JSONObject) {
                if (value.has(targetKey)) {
                    return this
                }
                val result = value.findParentObject(targetKey)
                if (result != null) {
                    return result
                }
            }
        }
        return null
    }

    fun buildPlayStoreUrl(bundle:String?): String {
        return "https://play.google.com/store/apps/details?id=$bundle"
    }

    /**
     * Logs every failure through Logger2.logError before returning the Result; runSafely uses
     * logException instead.
     */
    fun <R> runCatching(block: () -> R): Result<R> {
        return try {
            Result.success(block())
        } catch (e: Throwable) {
            Result.failure(e)
        }.logOnFailure()
    }

    private fun <T> Result<T>.logOnFailure(): Result<T> {
        if (isFailure) {
            exceptionOrNull()?.let { Logger2.logError(it) }
        }
        return this
    }

}
