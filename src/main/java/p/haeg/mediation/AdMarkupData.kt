package p.haeg.mediation

import com.appharbr.sdk.engine.adformat.AdFormat
import org.json.JSONObject
import java.lang.ref.WeakReference

class AdMarkupData constructor(private val adFormat: AdFormat) : BaseAdData<Any>() {

    private var dataFormat = AdMarkupType2.JSON
    private var markup: String? = null
    private var data: JSONObject? = null
    private var assetType: AdType = AdType.UNKNOWN
    private var mraidContent: String? = null


    override fun getState(): AdMarkupType2 {
        return dataFormat
    }

    override fun getJsonConfig(): AdFormatType? {
        return when (adFormat) {
            AdFormat.REWARDED -> AdFormatType.REWARDED_AD_JSON
            AdFormat.INTERSTITIAL -> AdFormatType.INTERSTITIAL_AD_JSON
            else -> null
        }
    }

    override fun getData() = data
    override fun getVersion() = markup ?: ""
    override fun getType(): AdType {
        return assetType
    }

    fun getNone(): Void? {
        return null
    }

    override fun setRef(adView: WeakReference<Any>) {
        if (!markup.isNullOrEmpty()) return // Nothing to do once the markup is set
        if (adView.get() !is String) return // Only string ad views are handled here.
        NetworkUtils.runSafely { attachMarkupTask(adView, this) }
    }

    override fun getSessionId(): String? {
        return mraidContent
    }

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

    private fun parseVideoSource() {
        data?.let {
            val asset = NetworkUtils.findValueByKey(it, "videoSource")
            asset?.let { video ->
                val videoAsset = video as JSONObject
                if (videoAsset.has("videoformat_mp4")) {
                    assetType = AdType.VIDEO
                } else {
                    mraidContent = videoAsset.optString("mraid")
                    this.assetType = AdType.HTML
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
