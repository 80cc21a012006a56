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
    private val adNetworkParams: AdNetworkParams,
) : AdapterBase2() {
    override fun getAdNetworkParams() = adNetworkParams

    /**
     * No helper is used for this network.
     */
    override fun createHelper(): Nothing? {
        return null
    }

    override fun createListener(): AdNetworkListener {
        return AdNetworkListener(getAdNetworkParams())
    }


    override fun createAdObject(): Any? {
        val sdk = getAdNetworkParams().mediatorExtraData.sdk
        return when (sdk) {
            AdSdk.MAX -> queryAppLovinBannerObject()
            else -> getAdNetworkParams().adView
        }
    }

    private fun queryAppLovinBannerObject(): Any? {
        // Returns null when the AppLovin SDK class is absent, so reflection never targets a
        // missing class.
        if (ClassChecker.isClassPresentCached("com.applovin.adview.AppLovinAdView")) {
            // The hard cast requires the registry to hold an ApplovinBannerConfig for APPLOVIN
            // banner; any other result throws.
            val config = AdConfigRegistry.getInstance().getAdapter(
                AdSdk.APPLOVIN,
                AdFormat.BANNER
            ) as ApplovinBannerConfig
            // Passes the adView and the md value from maxAdviewConfig to ReflectionHelper under
            // the APPLOVIN_BANNER_OBJECT placement.
            return ReflectionHelper.createObject(
                AdObjectType.APPLOVIN_BANNER_OBJECT,
                AppLovinAdView::class.java,
                getAdNetworkParams().adView,
                config.maxAdviewConfig.md
            )
        }
        return null
    }
}
