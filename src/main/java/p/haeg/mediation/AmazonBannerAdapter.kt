/*
 * Wraps an Amazon banner so the ad checker can inspect it. The base class gets a feature
 * controller built from the params in the companion. Construction then loads the Amazon banner
 * config and binds the ad view with the mediator data. Binding builds an AmazonBannerAdapter2 only
 * when bidding data exists. On load, the loaded object is reflected into a WebView that is
 * attached to the ad checker.
 */
package p.haeg.mediation

import android.webkit.WebView
import com.appharbr.sdk.engine.AdSdk
import com.appharbr.sdk.engine.adformat.AdFormat

internal class AmazonBannerAdapter(
    adNetworkParams: AdNetworkParams,
) : BaseAdAdapter(adNetworkParams, AdFeatureController(createConfig(adNetworkParams)), false) {

    private lateinit var config: AdNetworkConfig3

    init {
        // This must run before the bind call, because both the bind and onAdLoaded read the
        // lateinit config, and reading it before assignment throws
        // UninitializedPropertyAccessException.
        loadConfig()
        bindAd(adNetworkParams.adView, adNetworkParams.mediatorExtraData, null, AdCallbackConfig())
    }

    override fun onAdLoaded(adObject: Any?) {
        super.onAdLoaded(adObject)
        ReflectionUtils.reflectObject(
            AdObjectType.AMAZON_GAM_BANNER_MRAID_WEBVIEW,
            WebView::class.java,
            adObject,
            config.genericConfig.md
        ) {
            adChecker.attachWebView(it as WebView)
        }
    }

    override fun bindAd(bid: Any?, filter: MediatorExtraData?) {
        // adUnit becomes null when the params carry no bidding data.
        adUnit = adNetworkParams.bidding?.let {
            AmazonBannerAdapter2(
                it,
                config,
                filter,
                eventBus
            )
        }
    }

    private fun loadConfig() {
        // The cast throws ClassCastException if the stored config is not an AdNetworkConfig3.
        this.config = AdConfigManager.getInstance().getAdapter(AdSdk.AMAZON, AdFormat.BANNER) as AdNetworkConfig3
    }

    companion object {
        private fun createConfig(adNetworkParams: AdNetworkParams): AdConfig5 {
            return AdConfig5(
                adNetworkParams.eventBus,
                adNetworkParams.scope,
                AdSdk.AMAZON,
                emptyList(),
                AdFormat.BANNER,
                adNetworkParams.mediatorExtraData.mediatorSdk,
                adNetworkParams.mediatorExtraData.placement,
                null
            )
        }
    }

}
