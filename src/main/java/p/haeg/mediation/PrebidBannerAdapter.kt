/*
 * Verifies Prebid banners. The superclass receives a feature controller configured for PREBID and
 * BANNER, and both player and Prebid config come from one PlayerConfigProvider. On construction
 * the ad is marked ready and the header-bidding listener is handed to the impression. findAdObject
 * attaches the ad's WebView to the monitor, either from the view hierarchy or through a reflection
 * callback. The delegate is released once the ad is displayed.
 */
package p.haeg.mediation

import android.view.ViewGroup
import android.webkit.WebView
import com.appharbr.sdk.configuration.model.adnetworks.player.PlayerConfigOwner
import com.appharbr.sdk.configuration.model.adnetworks.player.RefPlayerConfigBase
import com.appharbr.sdk.engine.AdSdk
import com.appharbr.sdk.engine.adformat.AdFormat
import org.json.JSONObject

class PrebidBannerAdapter(adNetworkParams: AdNetworkParams) : BaseAdVerifier(adNetworkParams, AdFeatureController(
    AdConfig5(
        adNetworkParams.eventBus,
        adNetworkParams.scope,
        AdSdk.PREBID,
        emptyList(),
        AdFormat.BANNER,
        adNetworkParams.mediatorExtraData.mediatorSdk,
        adNetworkParams.mediatorExtraData.adUnitId,
        null
    )
)), AdConfigHolder3 {
    /**
     * Declared above the init block, so it is already set when onAdReady runs there.
     */
    private val delegate = PlayerConfigProvider(adNetworkParams)

    override fun getPlayerConfig(
        adDataType: AdMarkupType2,
        playerConfigOwner: PlayerConfigOwner
    ): RefPlayerConfigBase? {
        return delegate.getPlayerConfig(adDataType, playerConfigOwner)
    }

    init {
        onAdReady(adNetworkParams.adView, adNetworkParams.mediatorExtraData, null)
        // If adObject is not PrebidAdNetworkData, the safe cast passes null.
        adSession.impression?.setHeaderBiddingData((adNetworkParams.adObject as? PrebidAdNetworkData)?.adListener)
    }

    override fun onAdDisplayed() {
        super.onAdDisplayed()
        releaseResources()
    }

    override fun attachAd(rawData: Any?, mediatorExtraData: MediatorExtraData?) {
        // With no bidding data the let yields null. The unchecked cast of adObject throws
        // ClassCastException for any other type.
        networkAdapter = adNetworkParams.bidding?.let {
            PrebidAdWrapper(it, null, adNetworkParams.adObject as PrebidAdNetworkData, mediatorExtraData, AdFormatType.NATIVE_BANNER_AD, eventBus)
        }
    }

    override fun parseResult(adObject: Any): JSONObject? {
        return networkAdapter.adInfo?.data as? JSONObject
    }

    override fun findAdObject(adView: Any?, customData: String?): Any? {
        // Searches the view hierarchy first, and also fails for an adView that is not a ViewGroup.
        // The reflection lookup runs only when that path yields null and the Prebid config has
        // webView details.
        WebViewUtils.findWebView(adView as? ViewGroup)?.let {
            webViewMonitor.attachWebView(it)
        } ?: run {
            getPrebidConfig().webView?.let { details ->
                ReflectionUtils.findObjectWithCallback(
                    AdObjectType.PREBID_GAM_BANNER_JSON_WEBVIEW,
                    WebView::class.java,
                    PrebidHelper.getBidObject(adNetworkParams),
                    details.jsonMD
                ) {
                        webViewMonitor.attachWebView(it)
                }
            }
        }
        // Returns the given view unchanged, whichever WebView path ran.
        return adView
    }

    override fun extractAd(adObject: Any?): Any? {
        return null
    }

    override fun getPrebidConfig(): AdConfigBody {
        return delegate.getPrebidConfig()
    }

    fun releaseResources() {
        delegate.release()
    }
}
