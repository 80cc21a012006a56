/*
 * Adapts a Prebid banner to the shared ad adapter. The constructor builds a BANNER feature
 * controller for Prebid, passing the mediator SDK and ad unit id. The ad is bound in init, and
 * player and Prebid config lookups are delegated to a PlayerConfigProvider, which is released when
 * the ad is destroyed.
 */
package p.haeg.mediation

import android.webkit.WebView
import com.appharbr.sdk.configuration.model.adnetworks.player.PlayerConfigOwner
import com.appharbr.sdk.configuration.model.adnetworks.player.RefPlayerConfigBase
import com.appharbr.sdk.engine.AdSdk
import com.appharbr.sdk.engine.adformat.AdFormat

internal class PrebidBannerAdapter2(adNetworkParams: AdNetworkParams) : BaseAdAdapter(
    adNetworkParams,
    AdFeatureController(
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
    ),
    false
), AdConfigHolder3 {

    private val playerConfigProvider: PlayerConfigProvider = PlayerConfigProvider(adNetworkParams)

    init {
        bindAd(
            adNetworkParams.adObject,
            adNetworkParams.mediatorExtraData,
            null,
            AdCallbackConfig()
        )
        // Passes the Prebid ad listener to the impression tracker only when adObject is
        // PrebidAdNetworkData; otherwise null is passed. The call is skipped entirely when there
        // is no impression.
        adVerifier.impression?.setHeaderBiddingData((adNetworkParams.adObject as? PrebidAdNetworkData)?.adListener)
    }

    override fun getPlayerConfig(
        adDataType: AdMarkupType2,
        playerConfigOwner: PlayerConfigOwner
    ): RefPlayerConfigBase? = playerConfigProvider.getPlayerConfig(adDataType, playerConfigOwner)

    override fun onAdDestroyed() {
        super.onAdDestroyed()
        destroyMediator()
    }

    override fun onAdLoaded(nativeAdObject: Any?) {
        super.onAdLoaded(nativeAdObject)
        // After the base load handling, this runs only if the Prebid config has a webView entry.
        // In that case the loaded object is searched for the MRAID WebView, and the found view is
        // attached to adChecker.
        getPrebidConfig().webView?.let {
            val webViewListener = adChecker
            ReflectionUtils.findObjectWithCallback(AdObjectType.PREBID_GAM_BANNER_MRAID_WEBVIEW, WebView::class.java, nativeAdObject, it.md) { p1 ->
                webViewListener.attachWebView(p1 as WebView)
            }
        }
    }

    override fun bindAd(adProviderObject: Any?, extraData: MediatorExtraData?) {
        val prebidSdk = adNetworkParams.bidding
        // adUnit wraps the bidding SDK together with the Prebid network data; it stays null when
        // no bidding SDK is set.
        adUnit = if (prebidSdk != null) {
            val adNetworkData = adNetworkParams.adObject as PrebidAdNetworkData
            PrebidAdWrapper(prebidSdk, null, adNetworkData, extraData, null, eventBus)
        } else null
    }

    override fun getPrebidConfig(): AdConfigBody = playerConfigProvider.getPrebidConfig()

    fun destroyMediator() {
        playerConfigProvider.release()
    }

}
