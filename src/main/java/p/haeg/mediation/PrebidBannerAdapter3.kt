/*
 * Checks a Prebid banner. At construction it loads the Prebid banner config and binds the ad,
 * wrapping bid details read from the data together with the Prebid network data taken from the
 * params. After a load, if the config has WebView settings, the MRAID WebView is found by
 * reflection in the result and attached to the ad checker. reset reloads the config.
 */
package p.haeg.mediation

import android.webkit.WebView
import com.appharbr.sdk.engine.AdSdk
import com.appharbr.sdk.engine.adformat.AdFormat

internal class PrebidBannerAdapter3(
    adNetworkParams: AdNetworkParams
) : BaseAdAdapter(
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
    ), false
) {

    private var bannerConfig: PrebidAdNetworkBannerConfig? = null

    init {
        loadBannerConfig()
        bindAd(
            adNetworkParams.adView,
            adNetworkParams.mediatorExtraData,
            null,
            AdCallbackConfig(),
        )
    }

    override fun bindAd(data: Any?, extraData: MediatorExtraData?) {
        // Bid details are read from the raw data passed in, while the network data comes from
        // adNetworkParams.adObject.
        val bidDetailsProvider = PrebidInAppBidding(data)
        adUnit = PrebidAdWrapper(
            bidDetailsProvider,
            null,
            adNetworkParams.adObject as PrebidAdNetworkData,
            extraData,
            null,
            eventBus
        )
    }

    override fun reset() {
        loadBannerConfig()
    }

    override fun onAdLoaded(result: Any?) {
        super.onAdLoaded(result)

        // Without WebView settings in the config, the reflection lookup is skipped and no WebView
        // is attached.
        bannerConfig?.wvConfig?.let {
            ReflectionUtils.findObjectWithCallback(
                AdObjectType.PREBID_BANNER_MRAID_WEBVIEW, WebView::class.java,
                result, it.md, adChecker::attachWebView
            )
        }
    }

    private fun loadBannerConfig() {
        bannerConfig = AdConfigManager.getInstance()
            .getAdapter(AdSdk.PREBID, AdFormat.BANNER) as PrebidAdNetworkBannerConfig
    }
}
