/*
 * Wraps a BidMachine banner for ad checking on the ad's own configuration. When the adapter is
 * built it reads the BidMachine banner config from AdConfigManager and then binds the view, so a
 * config must be loaded before binding. bindAd puts that config into a MediatedAdWrapper, and
 * reset() reads it again. When an ad loads, its WebView is found through the config's metadata and
 * handed to adChecker.
 */
package p.haeg.mediation

import android.webkit.WebView
import com.appharbr.sdk.engine.AdSdk
import com.appharbr.sdk.engine.adformat.AdFormat

class BidMachineBannerAdapter(
    adNetworkParams: AdNetworkParams,
) : BaseAdAdapter(
    adNetworkParams,
    Factory.createParams(adNetworkParams),
    false
) {
    /**
     * Declared above the init block, so this null initializer runs first and loadBidMachineData()
     * then fills it; moved below init, it would reset the loaded config to null.
     */
    var bidMachineConfig: AdNetworkConfig8? = null

    init {
        loadBidMachineData()
        bindAd(adNetworkParams.adView, adNetworkParams.mediatorExtraData, null, null)
    }

    override fun bindAd(adView: Any?, mediatorData: MediatorExtraData?) {
        if (adView == null) return
        if (mediatorData == null) return
        // Without an AdNetworkConfig8, adUnit becomes null rather than keeping an older wrapper.
        adUnit = bidMachineConfig?.let {
            MediatedAdWrapper(
                adView,
                null,
                AdFormat.BANNER,
                mediatorData,
                BidMachineAdWrapper(
                    adFormat = AdFormat.BANNER,
                    config = it,
                ),
                eventBus
            )
        }
    }

    override fun reset() {
        super.reset()
        // The config is read again after the base reset, so a reset adapter picks up the current
        // registered config.
        loadBidMachineData()
    }

    override fun onAdLoaded(adObject: Any?) {
        super.onAdLoaded(adObject)
        // Uses the config's wv.md metadata to find a WebView inside the loaded ad object and
        // attaches it to adChecker.
        ReflectionUtils.resolveAndPerform(
            AdObjectType.BID_MACHINE_BANNER_WV,
            WebView::class.java,
            adObject,
            bidMachineConfig?.wv?.md,
        ) { webView -> adChecker.attachWebView(webView) }
    }

    companion object Factory {
        fun createParams(
            adNetworkParams: AdNetworkParams
        ) = AdFeatureController(
            AdConfig5(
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
        bidMachineConfig = AdConfigManager.getInstance()
            .getAdapter(
                AdSdk.BID_MACHINE,
                AdFormat.BANNER
            ) as? AdNetworkConfig8
    }
}
