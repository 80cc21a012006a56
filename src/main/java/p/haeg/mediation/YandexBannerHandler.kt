/*
 * Finds the Yandex BannerAdView behind a banner when it is mediated by AdMob, GAM or MAX, and
 * otherwise uses the ad view as the ad object. Listener creation is left to AdHandlerFactory, and
 * no helper is made.
 */
package p.haeg.mediation

import com.appharbr.sdk.engine.AdSdk
import com.appharbr.sdk.engine.adformat.AdFormat
import com.yandex.mobile.ads.banner.BannerAdView

internal class YandexBannerHandler(override val adNetworkParams: AdNetworkParams) : AdapterBase2() {

    override fun createAdObject(): Any? =
        when (adNetworkParams.mediatorExtraData.mediatorSdk) {
            AdSdk.ADMOB, AdSdk.GAM, AdSdk.MAX -> loadYandexBannerView()
            else -> adNetworkParams.adView
        }

    private fun loadYandexBannerView(): Any? {
        // Without the Yandex class this returns null, not the ad view.
        if (!AdUtils.isClassPresentCached("com.yandex.mobile.ads.banner.BannerAdView")) return null
        val config = AdConfigManager.getInstance().getAdapter(
            AdSdk.YANDEX,
            AdFormat.BANNER
        ) as AdNetworkConfig7
        // A failed search falls back to the ad view. The cast above throws if the YANDEX banner
        // config is missing or of another type.
        return ReflectionUtils.findObject(
            AdObjectType.YANDEX_BANNER_STRUCTURE_DATA,
            BannerAdView::class.java,
            adNetworkParams.adView,
            config.obj.md
        ) ?: adNetworkParams.adView
    }

    override fun createListener() = AdHandlerFactory().createAdHandler(adNetworkParams)

    override fun createHelper() = null

}
