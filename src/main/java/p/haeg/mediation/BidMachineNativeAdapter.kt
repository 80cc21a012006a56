/*
 * Captures identifying data from a BidMachine native ad. setRef reads the creative id, marks video
 * ads, and, when an adapter config is loaded, turns a map pulled from the ad by AdDataExtractor
 * into JSON. getVersion, getType and getData expose these captured values until clear empties the
 * id and data. The config is fetched on construction and again on reloadConfig, so setRef uses
 * whichever config was loaded last.
 */
package p.haeg.mediation

import com.appharbr.sdk.engine.AdSdk
import com.appharbr.sdk.engine.adformat.AdFormat
import com.google.gson.Gson
import io.bidmachine.nativead.NativeAd
import org.json.JSONObject
import java.lang.ref.WeakReference

class BidMachineNativeAdapter : BaseAdData<Any>() {
    private var nativeConfig: AdNetworkConfig8? = null
    private var nativeData: JSONObject? = null
    private var creativeId: String = ""
    private var adFormatType: AdContentType = AdContentType.NORMAL

    //load adapter config on init
    init {
        loadNativeConfig()
    }

    override fun setRef(adView: WeakReference<Any>) {
        // A non-blank creative id means an ad was already captured, so later calls do nothing
        // until clear resets the id.
        if (creativeId.isNotBlank()) return
        // Returns early when AdUtils reports the NativeAd class as absent, so the cast below is
        // only reached when that class is known.
        if (!AdUtils.isClassPresentCached("io.bidmachine.nativead.NativeAd")) return

        (adView.get() as? NativeAd)?.let { data ->
            creativeId = data.auctionResult?.creativeId ?: ""
            if (data.hasVideo()) adFormatType = AdContentType.VIDEO
            // With no config loaded, only the creative id and the video flag are captured and
            // nativeData stays null. The extracted value's parent is kept only if it is a Map, and
            // it is then converted through Gson into a JSONObject.
            nativeConfig?.getDataDetails()?.let { detail ->
                val extracted = AdDataExtractor.extractValue(
                    data,
                    detail.key,
                    detail.md
                )
                (extracted?.parent as? Map<*, *>)?.let { nativeData = JSONObject(Gson().toJson(it).toString()) }
            }
        }
    }

    override fun getType() = adFormatType

    override fun getVersion() = creativeId

    override fun getJsonConfig(): AdFormatType {
        return AdFormatType.NATIVE_AD
    }

    override fun onDestroy() {}

    override fun clear() {
        nativeData = null
        creativeId = ""
    }

    override fun getData(): JSONObject? {
        return nativeData
    }

    private fun loadNativeConfig() {
        nativeConfig = AdConfigManager.getInstance().getAdapter(
            AdSdk.BID_MACHINE,
            AdFormat.NATIVE
        ) as? AdNetworkConfig8
    }

    //reload adapter config
    override fun reloadConfig() {
        loadNativeConfig()
    }
}
