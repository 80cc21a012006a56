/*
 * Adapts Nimbus banners: it reports the ad ready at construction and, when bidding data exists,
 * wraps the bid markup in an in-app bidding ad unit. When an ad loads, it uses the GAM banner
 * adapter configuration to find a WebView inside the ad by reflection and attaches it to the ad
 * checker. The GAM config is fetched at construction and again on destroy.
 */
package p.haeg.mediation

import android.webkit.WebView
import com.appharbr.sdk.engine.AdSdk
import com.appharbr.sdk.engine.adformat.AdFormat

class NimbusBannerAdapter2(adNetworkParams: AdNetworkParams) :
    BaseAdAdapter(
        adNetworkParams,
        AdFeatureController(
            AdConfig5(
                adNetworkParams.eventBus,
                adNetworkParams.scope,
                AdSdk.NIMBUS,
                emptyList(),
                AdFormat.BANNER,
                adNetworkParams.mediatorExtraData.mediatorSdk,
                adNetworkParams.mediatorExtraData.placement,
                null,),
        ),
        false,
    ) {

    /**
     * Null until loadGamConfig runs; onAdLoaded skips the WebView lookup while this or its details
     * are null.
     */
    private var gamBannerConfig: AdUnitParserHolder? = null

    init {
        bindAd(adNetworkParams.adView, adNetworkParams.mediatorExtraData, null, AdCallbackConfig())
        loadGamConfig()
    }

    override fun bindAd(
        adView: Any?,
        mediatorExtraData: MediatorExtraData?,
    ) {
        // Without bidding data adUnit becomes null; with it, adObject must be an InAppBidMarkup or
        // the cast throws ClassCastException.
        adUnit = adNetworkParams.bidding?.let {
            val markup = adNetworkParams.adObject as InAppBidMarkup
            InAppBiddingAd(it, markup, mediatorExtraData, null, eventBus)
        }
    }

    override fun destroy() {
        super.destroy()
        loadGamConfig()
    }

    override fun onAdLoaded(ad: Any?) {
        super.onAdLoaded(ad)
        gamBannerConfig?.webViewConfig?.let {
            // Resolves a WebView from the loaded ad using the md value of the GAM details; the
            // callback hands the resolved view to adChecker.
            ReflectionUtils.resolveWithCallback(
                AdObjectType.NIMBUS_MRAID_BANNER_WV,
                WebView::class.java,
                ad,
                it.md,
            ) {
                adChecker.attachWebView(it)
            }
        }
    }

    private fun loadGamConfig() {
        // A null result or a different adapter type makes this cast throw.
        gamBannerConfig = AdConfigManager.getInstance()
            .getAdapter(
                AdSdk.GAM,
                AdFormat.BANNER,
            ) as AdUnitParserHolder
    }
}
