/*
 * Sets up a banner adapter: it picks the object to track from the mediator SDK, builds a
 * VungleBannerAd listener from the same params, and supplies no helper.
 */
package p.haeg.mediation

import com.appharbr.sdk.engine.AdSdk
import com.appharbr.sdk.engine.adformat.AdFormat

internal class BannerMediationParams(
    override val adNetworkParams: AdNetworkParams
) : AdapterBase2() {

    override fun createAdObject(): Any? {
        val adSdk = adNetworkParams.mediatorExtraData.mediatorSdk
        // MAX, ADMOB and GAM all wrap the ad view through createVungleAd with identical arguments.
        // Any other SDK tracks the ad view as is.
        return when (adSdk) {
            AdSdk.MAX -> {
                VungleAdLoader.createVungleAd(
                    adObject = adNetworkParams.adView,
                    adFormat = AdFormat.BANNER,
                    reflectionId = AdObjectType.VUNGLE_BANNER_OBJECT
                )
            }

            AdSdk.ADMOB,
            AdSdk.GAM -> {
                VungleAdLoader.createVungleAd(
                    adObject = adNetworkParams.adView,
                    adFormat = AdFormat.BANNER,
                    reflectionId = AdObjectType.VUNGLE_BANNER_OBJECT
                )
            }

            else -> adNetworkParams.adView
        }
    }

    override fun createListener(): VungleBannerAd {
        return VungleBannerAd(
            adNetworkParams
        )
    }

    /**
     * Banners get no helper object.
     */
    override fun createHelper(): AdResult3? {
        return null
    }
}
