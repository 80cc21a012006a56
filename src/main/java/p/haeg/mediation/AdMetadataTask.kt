package p.haeg.mediation

import org.json.JSONObject

/**
 * Reads what identifies an ad from its metadata JSON into [target]: the markup, the store landing
 * page, and for VAST content the decoded VAST.
 */
class AdMetadataTask(private val adData: JSONObject, private val target: AdResponseData) : () -> Unit {

    override fun invoke() {
        val data = adData.toString()
        target.parseMarkup(data)
        target.parseAppStoreData(data)
        val markup = target.getMarkup()
        if (markup != null && (target.contentType == AdMarkupType.VAST || target.contentType == AdMarkupType.VAST_ENCODED)) {
            target.decodeContent(markup)
        }
    }
}
