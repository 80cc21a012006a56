/*
 * Holds one ad's markup string and what is derived from it. setRef is the entry point: it stores
 * the first non-empty String it receives and classifies it as JSON, VAST or MRAID. JSON markup is
 * also parsed into data, and its videoSource object sets assetType and mraidContent. clear drops
 * the markup, data and MRAID content so that the next setRef parses again, while dataFormat and
 * assetType keep their last values.
 */
package p.haeg.mediation

import com.appharbr.sdk.engine.adformat.AdFormat
import org.json.JSONObject
import p.haeg.mediation.NetworkUtils.findValueByKey
import java.lang.ref.WeakReference

internal class AdMarkupData constructor(private val adFormat: AdFormat) : BaseAdData<Any>() {

    /**
     * Starts as JSON before any markup is seen, so getState reports JSON until attachMarkupTask
     * chooses another format.
     */
    private var dataFormat = AdMarkupType2.JSON
    private var markup: String? = null
    private var data: JSONObject? = null
    private var assetType: AdContentType = AdContentType.UNKNOWN
    private var mraidContent: String? = null


    override fun getState(): AdMarkupType2 {
        return dataFormat
    }

    /**
     * Only the rewarded and interstitial formats map to a JSON config; every other format gets
     * null.
     */
    override fun getJsonConfig(): AdFormatType? {
        return when (adFormat) {
            AdFormat.REWARDED -> AdFormatType.REWARDED_AD_JSON
            AdFormat.INTERSTITIAL -> AdFormatType.INTERSTITIAL_AD_JSON
            else -> null
        }
    }

    override fun getData() = data
    /**
     * Returns an empty string, not null, while no markup is held.
     */
    override fun getVersion() = markup ?: ""
    override fun getType(): AdContentType {
        return assetType
    }

    fun getNone(): Void? {
        return null
    }

    override fun setRef(adView: WeakReference<Any>) {
        if (!markup.isNullOrEmpty()) return // Nothing to do once the markup is set
        if (adView.get() !is String) return // Only string ad views are handled here.
        // Passes this object as the target, so the companion setters below write into this same
        // instance.
        NetworkUtils.runSafely { attachMarkupTask(adView, this) }
    }

    override fun getSessionId(): String? {
        return mraidContent
    }

    /**
     * Ignores realAdView and returns the same value as getSessionId, which is null unless a JSON
     * videoSource without videoformat_mp4 was parsed.
     */
    override fun getCustomId(realAdView: Any?): String? {
        return mraidContent
    }

    override fun clear() {
        markup = null
        data = null
        mraidContent = null
    }

    override fun onDestroy() {

    }

    // Private methods.

    // Keeps the string markup; JSON markup is also read into data (format JSON) with its video
    // source, an XML prolog marks VAST, anything else MRAID.
    private fun attachMarkupTask(adView: WeakReference<Any>, target: AdMarkupData) {
        val markup = adView.get() as? String ?: return
        setMarkup(markup, target)
        when {
            markup.startsWith("{") -> {
                setDataFormat(AdMarkupType2.JSON, target)
                setData(JSONObject(markup), target)
                refreshSource(target)
            }
            markup.startsWith("<?xml") || markup.startsWith("<VAST") -> setDataFormat(AdMarkupType2.VAST, target)
            else -> setDataFormat(AdMarkupType2.MRAID, target)
        }
    }

    private fun parseVideoSource() {
        data?.let {
            val asset = it.findValueByKey<Any>("videoSource")
            // A missing videoSource leaves assetType as it was. For example,
            // {"videoSource":{"videoformat_mp4":{}}} gives VIDEO, and
            // {"videoSource":{"mraid":"<div>"}} gives HTML with mraidContent "<div>".
            asset?.let { video ->
                val videoAsset = video as JSONObject
                if (videoAsset.has("videoformat_mp4")) {
                    assetType = AdContentType.VIDEO
                } else {
                    // optString yields an empty string, not null, when the object has no mraid
                    // key.
                    mraidContent = videoAsset.optString("mraid")
                    this.assetType = AdContentType.HTML
                }
            }
        }
    }

    companion object {
        fun setDataFormat(dataFormat: AdMarkupType2, data: AdMarkupData) {
            data.dataFormat = dataFormat
        }

        fun setMarkup(markup: String?, data: AdMarkupData) {
            data.markup = markup
        }

        fun setData(data: JSONObject?, target: AdMarkupData) {
            target.data = data
        }

        fun refreshSource(data: AdMarkupData) {
            data.parseVideoSource()
        }

        fun dataOf(data: AdMarkupData): JSONObject? {
            return data.data
        }
    }
}
