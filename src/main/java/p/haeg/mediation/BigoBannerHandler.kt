/*
 * Finds the Bigo BannerAd object behind a banner so that BigoBannerAdapter can track it, picking
 * the search path by mediator. Under MAX the banner is searched directly in the ad view. Under
 * AdMob or GAM a CustomEventAdapter is found in the view first, and the banner is then searched
 * inside it. Any other mediator uses the ad view itself.
 */
package p.haeg.mediation

import com.appharbr.sdk.engine.AdSdk
import com.appharbr.sdk.engine.adformat.AdFormat
import com.google.android.gms.ads.mediation.customevent.CustomEventAdapter
import sg.bigo.ads.api.BannerAd

internal class BigoBannerHandler(override val adNetworkParams: AdNetworkParams) : AdapterBase2() {

    /**
     * Fetched from AdConfigManager on each access. The cast throws if the config is missing or of
     * another type.
     */
    private val bigoBannerConfig: BannerAdParams
        get() = AdConfigManager.getInstance().getAdapter(
            AdSdk.BIGO_ADS,
            AdFormat.BANNER
        ) as BannerAdParams

    override fun createAdObject() =
        when (adNetworkParams.mediatorExtraData.mediatorSdk) {
            AdSdk.MAX -> loadDirectBanner()
            AdSdk.ADMOB, AdSdk.GAM -> loadMediatorBanner()
            else -> adNetworkParams.adView
        }

    override fun createListener() = BigoBannerAdapter(adNetworkParams)

    override fun createHelper() = null

    private fun loadMediatorBanner(): Any? {
        // The guard keeps BannerAd::class.java from being touched when the Bigo SDK class cannot
        // be found.
        if (!AdUtils.isClassPresentCached("sg.bigo.ads.api.BannerAd")) {
            Logger2.log("Bigo class [sg.bigo.ads.api.BannerAd] does not exists, please check!")
            return null
        }
        // Read once so that both searches use the same config.
        val config = bigoBannerConfig
        // If no adapter is found, null is returned and the banner search is skipped.
        val adapter = ReflectionUtils.findObject(
            AdObjectType.BIGO_MEDIATOR_OBJECT,
            CustomEventAdapter::class.java,
            adNetworkParams.adView,
            config.mediatorObject.md
        ) ?: return null

        return ReflectionUtils.findObject(
            AdObjectType.BIGO_BANNER_OBJECT,
            BannerAd::class.java,
            adapter,
            config.obj.md
        )

    }

    private fun loadDirectBanner(): Any? {
        // Unlike the mediator path, this one returns null without logging.
        if (!AdUtils.isClassPresentCached("sg.bigo.ads.api.BannerAd")) {
            return null
        }

        return ReflectionUtils.findObject(
            AdObjectType.BIGO_BANNER_OBJECT,
            BannerAd::class.java,
            adNetworkParams.adView,
            bigoBannerConfig.obj.md
        )
    }
}
