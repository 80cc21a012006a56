/*
 * Covers myTarget banners. The companion builds the feature controller from the params before the
 * base constructor runs. init then reads the MYTARGET banner config and binds the ad view into an
 * AdWrapper whose extractor uses that config. reset rereads the config, and onAdLoaded hands the
 * checker the WebView found inside a loaded ViewGroup.
 */
package p.haeg.mediation

import android.view.ViewGroup
import com.appharbr.sdk.engine.AdSdk
import com.appharbr.sdk.engine.adformat.AdFormat

class MyTargetBannerAdapter2(adNetworkParams: AdNetworkParams) : BaseAdAdapter(
    adNetworkParams,
    createParams(adNetworkParams),
    false
) {

    /**
     * Stays null when the stored adapter config is not a BannerAdConfig, since the as? cast yields
     * null.
     */
    private var bannerConfig: BannerAdConfig? = null

    init {
        // Runs before binding so bannerConfig is already set for the AdExtractor built there.
        loadConfig()
        bindAd(adNetworkParams.adView, adNetworkParams.mediatorExtraData, null, null)
    }

    override fun bindAd(adObject: Any?, mediatorExtraData: MediatorExtraData?) {
        // Without an ad object or extra data nothing is wrapped and adUnit keeps its previous
        // value.
        val objectToWrap = adObject ?: return
        val mediatorExtraDataToWrap = mediatorExtraData ?: return

        adUnit = AdWrapper(
            objectToWrap,
            null,
            AdFormat.BANNER,
            mediatorExtraDataToWrap,
            AdExtractor(
                AdFormat.BANNER,
                bannerConfig
            ),
            eventBus
        )
    }

    override fun reset() {
        super.reset()
        // Rereads after the base reset so bannerConfig matches the adapter config stored now.
        loadConfig()
    }

    override fun onAdLoaded(adObject: Any?) {
        super.onAdLoaded(adObject)
        // The banner is a view hierarchy; the WebView inside it is searched for
        if (adObject is ViewGroup) {
            adChecker.attachWebView(WebViewUtils.findWebView(adObject))
        } else {
            // Anything other than a ViewGroup gives the checker null.
            adChecker.attachWebView(null)
        }
    }

    private fun loadConfig() {
        bannerConfig = AdConfigManager.getInstance().getAdapter(AdSdk.MYTARGET, AdFormat.BANNER) as? BannerAdConfig
    }

    companion object Factory {
        /**
         * Lives in the companion because it runs as a superclass-constructor argument, before
         * instance state exists.
         */
        fun createParams(adNetworkParams: AdNetworkParams): AdFeatureController {
            val adSdk: AdSdk = AdSdk.MYTARGET
            val adFormat = AdFormat.BANNER
            val adConfig = AdConfig5(
                adNetworkParams.eventBus,
                adNetworkParams.scope,
                adSdk,
                emptyList<String>(), adFormat,
                adNetworkParams.mediatorExtraData.mediatorSdk,
                adNetworkParams.mediatorExtraData.getAdUnitId(),
                null
            )
            return AdFeatureController(adConfig)
        }
    }
}
