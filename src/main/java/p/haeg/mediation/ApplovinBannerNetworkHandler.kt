/*
 * Supplies the ad object and listener for AppLovin banners. Under the MAX mediator it builds an
 * AppLovinAdView by reflection from the params' adView; under any other mediator it hands back the
 * adView unchanged.
 */
package p.haeg.mediation

import com.appharbr.sdk.engine.AdSdk
import com.appharbr.sdk.engine.adformat.AdFormat
import com.applovin.adview.AppLovinAdView

class ApplovinBannerNetworkHandler(
    override val adNetworkParams: AdNetworkParams,
) : AdapterBase2() {

    /**
     * No helper is used for this network.
     */
    override fun createHelper(): Nothing? {
        return null
    }

    override fun createListener(): AdNetworkListener {
        return AdNetworkListener(adNetworkParams)
    }


    override fun createAdObject(): Any? {
        val sdk = adNetworkParams.mediatorExtraData.sdk
        return when (sdk) {
            AdSdk.MAX -> queryAppLovinBannerObject()
            else -> adNetworkParams.adView
        }
    }

    private fun queryAppLovinBannerObject(): Any? {
        // Returns null when the AppLovin SDK class is absent, so reflection never targets a
        // missing class.
        if (AdUtils.isClassPresentCached("com.applovin.adview.AppLovinAdView")) {
            // The hard cast requires the registry to hold an AdConfigHolder for APPLOVIN
            // banner; any other result throws.
            val config = AdConfigManager.getInstance().getAdapter(
                AdSdk.APPLOVIN,
                AdFormat.BANNER
            ) as AdConfigHolder
            // Passes the adView and the md value from maxAdviewConfig to ReflectionHelper under
            // the APPLOVIN_BANNER_OBJECT placement.
            return ReflectionUtils.createObject(
                AdObjectType.APPLOVIN_BANNER_OBJECT,
                AppLovinAdView::class.java,
                adNetworkParams.adView,
                config.maxAdviewConfig.md
            )
        }
        return null
    }
}
