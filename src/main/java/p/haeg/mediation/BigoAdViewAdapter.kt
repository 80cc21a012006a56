/*
 * Reads the creative ID and ad URLs from a Bigo Ad object, following the key paths in config.data.
 * For rewarded ads, setRef stores the key-path URL in keyAdUrl. For other formats it tries the key
 * path and then the reg path, storing the result in regAdUrl. getSessionId returns regAdUrl and
 * falls back to keyAdUrl.
 */
package p.haeg.mediation

import com.appharbr.sdk.engine.adformat.AdFormat
import java.lang.ref.WeakReference
import sg.bigo.ads.api.Ad

class BigoAdViewAdapter(
    val adFormat: AdFormat,
    val config: AdNetworkConfig4,
    val dataRefType: AdObjectType,
) : BaseAdData<Any>() {

    var creativeId: String = ""
    var keyAdUrl: String? = null
    var regAdUrl: String? = null

    /**
     * Only rewarded ads count as video content; every other format is treated as HTML.
     */
    override fun getType(): AdContentType = when(adFormat) {
        AdFormat.REWARDED -> AdContentType.VIDEO
        else -> AdContentType.HTML
    }

    override fun getVersion(): String = creativeId

    override fun getJsonConfig(): AdFormatType = AdFormatType.REWARDED_AD_VAST

    override fun getSessionId(): String? = regAdUrl ?: vastData()

    fun vastData(): String? = keyAdUrl

    /**
     * Only the URLs are reset; creativeId keeps its last value until the next setRef.
     */
    override fun clear() {
        keyAdUrl = null
        regAdUrl = null
    }

    override fun setRef(adView: WeakReference<Any>) {
        if (adView.get() == null) return

        AdUtils.isClassPresentCached("sg.bigo.ads.api.Ad")
        val bigoBannerAd = (adView.get() as? Ad)
        // A referenced object that is not an Ad leaves creativeId as an empty string and extracts
        // no URLs.
        creativeId = bigoBannerAd?.creativeId ?: ""

        bigoBannerAd?.let {
            if (adFormat == AdFormat.REWARDED) {
                keyAdUrl = bigoBannerAd.extractUrl(config.data.key)
            } else {
                bigoBannerAd.resolveAdUrls()
            }
        }
    }

    /**
     * The reg path is read only when the key path yields null.
     */
    fun Ad.resolveAdUrls() {
        regAdUrl = extractUrl(config.data.key)
        if (regAdUrl == null) {
            regAdUrl = extractUrl(config.data.reg)
        }
    }

    fun Ad.extractUrl(metaKeyPath: String): String? {
        // Reads a String at metaKeyPath from this ad using the data type and the config's md
        // metadata; it returns null when nothing is extracted.
        return AdDataExtractor.extract<String>(dataRefType, this, metaKeyPath, config.data.md)?.getObject()
    }

    override fun onDestroy() {}

    override fun getData(): Void? = null

}
