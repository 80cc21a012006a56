/*
 * Adapts Yandex banners. It builds a feature controller from request data, loads the Yandex banner
 * config from the shared manager, and binds the ad view to an ad unit during construction. After
 * load, it searches the ad object for a WebView using the config's md values and attaches it to
 * the checker. reset reloads the config, so later loads use the current settings.
 */
package p.haeg.mediation

import android.webkit.WebView
import com.appharbr.sdk.engine.AdSdk
import com.appharbr.sdk.engine.adformat.AdFormat

internal class YandexBannerAdapter5(adNetworkParams: AdNetworkParams) :
    BaseAdAdapter(adNetworkParams, createParams(adNetworkParams), false) {

    var yandexAd: AdNetworkConfig7? = null

    init {
        // yandexAd is declared above this block, so its null initializer runs first and does not
        // overwrite the loaded config.
        loadYandexAd()
        bindAd(adNetworkParams.adView, adNetworkParams.mediatorExtraData, null, null)
    }


    override fun bindAd(adObject: Any?, mediatorExtraData: MediatorExtraData?) {
        // A missing ad object or missing mediator data leaves adUnit unchanged.
        if (adObject == null || mediatorExtraData == null) {
            return
        }
        // The cast requires adObject to be a BaseAdData and throws ClassCastException otherwise.
        adUnit = YandexBannerAdapter(
            adObject,
            null,
            AdFormat.BANNER,
            mediatorExtraData,
            adNetworkParams.adObject as BaseAdData<Any>,
            eventBus
        )
    }

    override fun reset() {
        super.reset()
        loadYandexAd()
    }

    override fun onAdLoaded(adObj: Any?) {
        super.onAdLoaded(adObj)


        // With no config loaded, null md values are passed to the search.
        ReflectionUtils.findObjectWithCallback(
            AdObjectType.YANDEX_BANNER_WV,
            WebView::class.java,
            adObj,
            yandexAd?.wv?.md
        ) {
            adChecker.attachWebView(it)
        }
    }


    fun loadYandexAd() {
        // Null when no adapter is registered for Yandex banners or when it is another config type.
        yandexAd = AdConfigManager.getInstance()
            .getAdapter(AdSdk.YANDEX, AdFormat.BANNER) as? AdNetworkConfig7
    }

    companion object {

        /**
         * Called in the superclass argument list, so it must not touch instance state; only the
         * params are used.
         */
        private fun createParams(adNetworkParams: AdNetworkParams): AdFeatureController {
            return AdFeatureController(
                adParams = AdConfig5(
                    eventBus = adNetworkParams.eventBus,
                    scope = adNetworkParams.scope,
                    adSdk = AdSdk.YANDEX,
                    displayActivityClassNameList = listOf(),
                    presentationAdFormat = AdFormat.BANNER,
                    mediationSdk = adNetworkParams.mediatorExtraData.mediatorSdk,
                    adUnitId = adNetworkParams.mediatorExtraData.adUnitId,
                    playerMuter = null
                )
            )
        }
    }
}
