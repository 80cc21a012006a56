package p.haeg.mediation

import android.webkit.WebView
import com.appharbr.sdk.engine.AdSdk
import com.appharbr.sdk.engine.adformat.AdFormat

class PrebidBannerAdapter3(
    adNetworkParams: AdNetworkParams
) : BaseAdAdapter(
    adNetworkParams,
    AdFeatureController(
        FeaturesParams(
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
        onAdReady(
            adObject = adNetworkParams.adView,
            metadata = adNetworkParams.mediatorExtraData,
            null,
            AdCallbackConfig(),
        )
    }

    override fun initHandler(data: Any?, extraData: MediatorExtraData?) {
        val bidDetailsProvider = PrebidInAppBidding(data)
        adWrapper = PrebidAdWrapper(
            bidDetailsProvider = bidDetailsProvider,
            null,
            metaDataExtractor = adNetworkHandler.getMetaDataExtractor() as PrebidAdNetworkData,
            mediatorExtraData = extraData,
            null,
            eventBus = eventBus
        )
    }

    override fun reloadBannerConfig() {
        loadBannerConfig()
    }

    override fun onAdLoaded(result: Any?) {
        super.onAdLoaded(result)

        bannerConfig?.wvConfig?.let {
            ReflectionHelper.loadTarget(
                AdObjectType.PREBID_BANNER_MRAID_WEBVIEW, WebView::class.java,
                result, it.md, webViewController::attachWebView
            )
        }
    }

    private fun loadBannerConfig() {
        bannerConfig = AdConfigRegistry.getInstance()
            .getAdapter(AdSdk.PREBID, AdFormat.BANNER) as PrebidAdNetworkBannerConfig
    }
}
