/*
 * Turns ad content into text according to its declared encoding, decoding base64 bytes as UTF-8
 * and returning unencoded content unchanged.
 */
package p.haeg.mediation

import android.util.Base64
import java.nio.charset.StandardCharsets

object Base64Decoder {

    fun decodeContent(contentEncoding: String?, content: String): String? {
        return when (contentEncoding) {
            "base64" -> {
                decodeBase64(content)
            }
            "" -> {
                content
            }
            else -> null
        }
    }

    fun decodeBase64(data: String): String {
        val decodedByte: ByteArray = Base64.decode(data, Base64.DEFAULT)
        return String(decodedByte, StandardCharsets.UTF_8)
    }


}
