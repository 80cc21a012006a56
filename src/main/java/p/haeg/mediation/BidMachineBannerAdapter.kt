package p.haeg.mediation

import android.webkit.WebView
import com.appharbr.sdk.engine.AdSdk
import com.appharbr.sdk.engine.adformat.AdFormat

class BidMachineBannerAdapter(
    adNetworkParams: AdNetworkParams,
) : BaseAdAdapter(
    adNetworkParams = adNetworkParams,
    adFeatureController = Factory.createParams(adNetworkParams),
    isInterstitial = false
) {
    var bidMachineConfig: AdNetworkConfig8? = null

    init {
        loadBidMachineData()
        attachAd(adNetworkParams.adView, adNetworkParams.mediatorExtraData, null, null)
    }

    override fun setupAdWrapper(adView: Any?, mediatorData: MediatorExtraData?) {
        if (adView == null) return
        if (mediatorData == null) return
        adWrapper = bidMachineConfig?.let {
            MediatedAdWrapper(
                adObject = adView,
                impressionStrategy = null,
                adFormat = AdFormat.BANNER,
                mediatorExtraData = mediatorData,
                config = BidMachineAdWrapper(
                    adFormat = AdFormat.BANNER,
                    config = it,
                ),
                bannerStrategy = bannerStrategy()
            )
        }
    }

    override fun refresh() {
        super.refresh()
        loadBidMachineData()
    }

    override fun onAdLoaded(adObject: Any?) {
        super.onAdLoaded(adObject)
        ReflectionUtils.resolveAndPerform(
            AdObjectType.BID_MACHINE_BANNER_WV,
            WebView::class.java,
            adObject,
            bidMachineConfig?.configDetails()?.md,
        ) { webView -> webViewHandler.onWebViewFound(webView) }
    }

    companion object Factory {
        fun createParams(
            adNetworkParams: AdNetworkParams
        ) = AdFeatureController(
            FeaturesParams(
                /* eventBus = */ adNetworkParams.eventBus,
                /* scope = */ adNetworkParams.scope,
                /* sdkName = */ AdSdk.BID_MACHINE,
                /* compatibleVersions = */ listOf(),
                /* adFormat = */ AdFormat.BANNER,
                /* mediatorSdk = */ adNetworkParams.mediatorExtraData.mediatorSdk,
                /* adUnitId = */ adNetworkParams.mediatorExtraData.adUnitId,
                null
            )
        )
    }

    fun loadBidMachineData() {
        bidMachineConfig = AdConfigRegistry.getInstance()
            .getAdapter(
                network = AdSdk.BID_MACHINE,
                adFormat = AdFormat.BANNER
            ) as? AdNetworkConfig8
    }
}
