/*
 * Holds a VAST video creative taken from a base64, gzip-compressed OpenRTB-style bid response
 * passed in through setRef. The markup is served as the data and the creative id as the version.
 */
package p.haeg.mediation

import java.lang.ref.WeakReference
import org.json.JSONObject

internal class VastVideoAd : BaseAdData<Any>() {

    private var markup: String? = null

    var creativeId: String = ""

        private set
    override fun getVersion() = creativeId

    override fun getType(): AdContentType =
        AdContentType.VIDEO

    override fun getState(): AdMarkupType2 =
        AdMarkupType2.VAST

    override fun getData(): String? {
        return markup
    }

    fun getExtra(): Void? = null

    /**
     * Clears markup but keeps creativeId, so the next setRef call parses again.
     */
    override fun clear() {
        markup = null
    }

    /**
     * Uses only the first bid of the first seatbid. For
     * {"seatbid":[{"bid":[{"crid":"c1","adm":"<VAST>"}]}]}, creativeId becomes c1 and markup the
     * adm string. A missing crid or adm becomes an empty string, and a ref that is not a String is
     * ignored.
     */
    override fun setRef(adView: WeakReference<Any>) {
        // markup was already extracted
        if (!markup.isNullOrBlank()) {
            return
        }
        (adView.get() as? String)?.apply {
            AdUtils.runSafely {
                AdUtils.decodeBase64Gzip(this)?.run {
                    JSONObject(this).apply {
                        this.optJSONArray("seatbid")?.getJSONObject(0)?.getJSONArray("bid")
                            ?.getJSONObject(0)?.apply {
                                creativeId = this.optString("crid")
                                markup = this.optString("adm")
                            }
                    }
                }
            }
        }
    }

    override fun onDestroy() {}
}
