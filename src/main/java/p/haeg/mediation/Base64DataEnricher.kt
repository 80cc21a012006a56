/*
 * Decodes an ad's tag and HTML from Base64 before handing them on as enriched data. onResult gives
 * submit one keyed lambda per field, and each lambda logs the raw value and then returns the
 * decoded text.
 */
package p.haeg.mediation

import android.util.Base64
import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.Dispatchers

internal class Base64DataEnricher(coroutineDispatcher: CoroutineDispatcher = Dispatchers.Default) : DataEnricher(coroutineDispatcher),
    AdConfig4 {

    /**
     * Each lambda calls getTag or getHtml for itself, so a field is read once for logging and
     * again for decoding.
     */
    override fun onResult(params: AdContent, dataEnricherCallback: DataEnricherCallback) {
        submit(
                params, dataEnricherCallback,
                EnricherKey.TAG to {
                    Logger2.debug(params.getTag())
                    params.getTag().decodeBase64()
                },
                EnricherKey.HTML to {
                    Logger2.debug(params.getHtml())
                    params.getHtml().decodeBase64()
                },
        )
    }

    /**
     * Returns null for null input. Empty text, text that fails NetworkUtils.isValidBase64 and text
     * whose decode throws are all returned unchanged, so the caller gets either the UTF-8 decoded
     * string or the original value.
     */
    private fun String?.decodeBase64(): String? {
        return if (this != null) {
            if (isNotEmpty() && NetworkUtils.isValidBase64(this)) {
                try {
                    val decodedBytes: ByteArray = Base64.decode(this, Base64.DEFAULT)
                    String(decodedBytes, Charsets.UTF_8)
                } catch (e: Exception) {
                    Logger2.logException(e)
                    this
                }
            } else {
                this
            }
        } else {
            null
        }
    }

}
