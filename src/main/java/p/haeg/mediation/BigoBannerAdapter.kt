/*
 * Banner adapter for Bigo ads. It builds its feature controller from the network params, loads
 * banner config, and binds the ad view when constructed. After a load, it searches the ad for a
 * WebView in the background and passes any it finds to adChecker. Config is reloaded on reset.
 */
package p.haeg.mediation

import android.webkit.WebView
import com.appharbr.sdk.engine.AdSdk
import com.appharbr.sdk.engine.adformat.AdFormat

class BigoBannerAdapter(adNetworkParams: AdNetworkParams) :
    BaseAdAdapter(adNetworkParams, createParams(adNetworkParams), false) {

    var bannerConfig: BannerAdParams? = null

    companion object {
        private fun createParams(adNetworkParams: AdNetworkParams): AdFeatureController = AdFeatureController(
            AdConfig5(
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

    /**
     * Config is loaded before binding so that bannerConfig is set when binding runs.
     */
    init {
        loadBannerConfig()
        bindAd(
            adNetworkParams.adView,
            adNetworkParams.mediatorExtraData,
            null,
            null
        )
    }

    /**
     * adUnit is only replaced when the ad object, the extra data and bannerConfig are all
     * non-null. Otherwise it keeps its previous value.
     */
    override fun bindAd(adObject: Any?, extraData: MediatorExtraData?) {
        adObject?.let { bigoAd ->
            extraData?.let { mediatorExtraData ->
                bannerConfig?.let { config ->
                    adUnit = BigoAdWrapper(
                        bigoAd,
                        null,
                        AdFormat.BANNER,
                        mediatorExtraData,
                        BigoAdViewAdapter(
                            AdFormat.BANNER,
                            config,
                            AdObjectType.BIGO_BANNER_DATA,
                        ),
                        eventBus
                    )
                }
            }
        }
    }

    override fun reset() {
        super.reset()
        // The base reset runs first, then config is read again so later binds and loads use
        // current values.
        loadBannerConfig()
    }

    override fun onAdLoaded(ad: Any?) {
        super.onAdLoaded(ad)
        // The parameter index comes from bannerConfig.wv.md and is null when config or wv is
        // absent. The callback runs once a WebView is found.
        ReflectionUtils.findInstanceAsync(
            sourceTypes = AdObjectType.BIGO_BANNER_WV,
            currentClass = WebView::class.java,
            objectInstance = ad,
            paramIndex = bannerConfig?.wv?.md,
            callback = {
                adChecker.attachWebView(it)
            })
    }

    fun loadBannerConfig() {
        // The cast needs getAdapter to return a BannerAdParams; null or any other type throws
        // here.
        bannerConfig = AdConfigManager.getInstance().getAdapter(
            AdSdk.BIGO_ADS,
            AdFormat.BANNER
        ) as BannerAdParams
    }
}
