package p.haeg.mediation

import android.webkit.WebView
import com.appharbr.sdk.engine.AdSdk
import com.appharbr.sdk.engine.adformat.AdFormat

class BigoBannerAdapter(adNetworkParams: AdNetworkParams) :
    BaseAdAdapter(adNetworkParams, createParams(adNetworkParams), false) {

    var bannerConfig: BannerAdParams? = null

    companion object {
        private fun createParams(adNetworkParams: AdNetworkParams): AdFeatureController = AdFeatureController(
            FeaturesParams(
                adNetworkParams.eventBus,
                adNetworkParams.scope,
                AdSdk.BIGO_ADS,
                emptyList(),
                AdFormat.BANNER,
                adNetworkParams.mediatorExtraData.mediatorSdk,
                adNetworkParams.mediatorExtraData.getAdUnitId(),
                null
            )
        )
    }

    init {
        loadBannerConfig()
        observeAd(
            adNetworkParams.adView,
            adNetworkParams.mediatorExtraData,
            null,
            null
        )
    }

    override fun startLoad(adObject: Any?, extraData: MediatorExtraData?) {
        adObject?.let { bigoAd ->
            extraData?.let { mediatorExtraData ->
                bannerConfig?.let { config ->
                    adDataWrapper = BigoAdWrapper(
                        bigoAd,
                        null,
                        AdFormat.BANNER,
                        mediatorExtraData,
                        BigoAdViewAdapter(
                            AdFormat.BANNER,
                            config,
                            AdObjectType.BIGO_BANNER_DATA,
                        ),
                        getDataListener()
                    )
                }
            }
        }
    }

    override fun reload() {
        super.reload()
        loadBannerConfig()
    }

    override fun onAdLoaded(ad: Any?) {
        super.onAdLoaded(ad)
        ReflectionUtils.findInstanceAsync(
            sourceTypes = AdObjectType.BIGO_BANNER_WV,
            currentClass = WebView::class.java,
            objectInstance = ad,
            paramIndex = bannerConfig?.wv?.md,
            callback = {
                webViewObserver.onWebViewFound(it)
            })
    }

    fun loadBannerConfig() {
        bannerConfig = AdConfigRegistry.getInstance().getAdapter(
            AdSdk.BIGO_ADS,
            AdFormat.BANNER
        ) as BannerAdParams
    }
}
