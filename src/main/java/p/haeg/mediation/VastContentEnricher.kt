/*
 * Enriches ad content under the CONTENT key through the base enricher's submit on the given
 * dispatcher: a CDATA-wrapped VAST payload is swapped for its unescaped text, then the same JSON
 * object goes to the cleaner.
 */
package p.haeg.mediation

import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.Dispatchers
import org.json.JSONObject

internal class VastContentEnricher(
    dispatcher: CoroutineDispatcher = Dispatchers.Default
) : DataEnricher(dispatcher), AdConfig4 {

    override fun onResult(params: AdContent, dataEnricherCallback: DataEnricherCallback) {
        submit(params, dataEnricherCallback,
            EnricherKey.CONTENT to {
                // JSONObject.put edits params.content in place, so the cleaner on the next line
                // sees the unwrapped payload.
                unwrapCdata(params.content)
                cleanVastContent(params.content)
            }
        )
    }

    // Replaces wrapped VAST content with its unescaped CDATA payload
    private fun unwrapCdata(json: JSONObject?): JSONObject? {
        json ?: return null
        val value = json.optString("ge_vast_content", "")
        // Content without the closing Ad tag is returned unchanged.
        if (!value.contains("</tns:Ad>")) return json
        val start = value.indexOf("<![CDATA[")
        if (start < 0) return json
        val end = value.indexOf("]]>")
        return json.put(
            "ge_vast_content",
            VastParser.unescapeXmlStrict(AdUtils.safeSubstring(value, start + "<![CDATA[".length, end))
        )
    }

}
