/*
 * Removes every HTMLResource element from the ge_vast_content string of a VAST JSON object and
 * writes the result back.
 */
package p.haeg.mediation

import org.json.JSONObject

fun cleanVastContent(vastContentJson: JSONObject?): JSONObject? {
    return stripHtmlResourceTags(vastContentJson)
}

private fun stripHtmlResourceTags(vastContentJson: JSONObject?): JSONObject? {
    return vastContentJson?.let { json ->
        val embeddedVast = json.optString("ge_vast_content", "")
        // The lazy match removes each element separately, so "a<HTMLResource>x</HTMLResource>b"
        // gives "ab". '.' does not match line breaks, so elements spanning lines stay.
        val tagRegex = "<HTMLResource>.*?</HTMLResource>".toRegex()
        val cleaned = embeddedVast.replace(tagRegex) { matchResult ->
            matchResult.value.replace(matchResult.value, "")
        }
        // A missing key reads as empty, so put adds ge_vast_content as an empty string; the same
        // JSONObject is returned.
        json.put("ge_vast_content", cleaned)
    }
}
