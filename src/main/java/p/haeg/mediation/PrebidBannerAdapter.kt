package p.haeg.mediation

import android.view.ViewGroup
import android.webkit.WebView
import com.appharbr.sdk.configuration.model.adnetworks.player.PlayerConfigOwner
import com.appharbr.sdk.configuration.model.adnetworks.player.RefPlayerConfigBase
import com.appharbr.sdk.engine.AdSdk
import com.appharbr.sdk.engine.adformat.AdFormat
import org.json.JSONObject

class PrebidBannerAdapter(adNetworkParams: AdNetworkParams) : AdNetworkController(adNetworkParams, AdFeatureController(
    FeaturesParams(
        adNetworkParams.eventBus,
        adNetworkParams.coroutineScope,
        AdSdk.PREBID,
        emptyList(),
        AdFormat.BANNER,
        adNetworkParams.mediatorExtraData.mediatorSdk,
        adNetworkParams.mediatorExtraData.adUnitId,
        null
    )
)), AdConfigHolder3 {
    private val delegate = PlayerConfigProvider(adNetworkParams)

    override fun getPlayerConfig(
        adDataType: AdMarkupType2,
        playerConfigOwner: PlayerConfigOwner
    ): RefPlayerConfigBase? {
        return delegate.getPlayerConfig(adDataType, playerConfigOwner)
    }

    init {
        onAdReady(adNetworkParams.adView, adNetworkParams.mediatorExtraData, null)
        adHelper.setAdListener((adNetworkParams.adObject as? PrebidAdNetworkData)?.adListener)
    }

    override fun onAdViewPaused() {
        super.onAdViewPaused()
        releaseResources()
    }

    override fun updateBidding(rawData: Any?, mediatorExtraData: MediatorExtraData?) {
        adWrapper = adParams.bidding?.let {
            PrebidAdWrapper(it, null, adParams.adObject as PrebidAdNetworkData, mediatorExtraData, AdFormatType.NATIVE_BANNER_AD, eventBus)
        }
    }

    override fun getAdData(adObject: Any): JSONObject? {
        return adWrapper.dataExtractor?.data as? JSONObject
    }

    override fun bindAdView(adView: Any?, customData: String?): Any? {
        WebViewUtils.findWebView(adView as? ViewGroup)?.let {
            prebidAdViewController.attachWebView(it)
        } ?: run {
            getPrebidConfig().webView?.let { details ->
                ReflectionHelper.extractWebView(
                    storageID = AdObjectType.PREBID_GAM_BANNER_JSON_WEBVIEW,
                    webViewClass = WebView::class.java,
                    bidObject = PrebidHelper.instance.getBidObject(adParams),
                    details = details.jsonMD,
                    callback = {
                        prebidAdViewController.attachWebView(it)
                    }
                )
            }
        }
        return adView
    }

    override fun resolveAdObject(adObject: Any?): Any? {
        return null
    }

    override fun getPrebidConfig(): AdConfigBody {
        return delegate.getPrebidConfig()
    }

    fun releaseResources() {
        delegate.release()
    }
}
