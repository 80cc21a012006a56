/*
 * Supplies the ad object that later code inspects for a Facebook banner. Under AdMob or GAM
 * mediation it builds that object by reflection from the given adView, and under any other
 * mediator it returns adNetworkParams.adView unchanged. Listening goes to a BannerAdLoader, and no
 * helper is made.
 */
package p.haeg.mediation

import p.haeg.mediation.AdUtils.isClassPresentCached
import com.appharbr.sdk.engine.AdSdk
import com.appharbr.sdk.engine.adformat.AdFormat
import com.facebook.ads.AdView

class FacebookBannerAdapter2(
    override val adNetworkParams: AdNetworkParams,
) : AdapterBase2() {
    override fun createAdObject(): Any? {
        return when (adNetworkParams.mediatorExtraData.mediatorSdk) {
            AdSdk.ADMOB, AdSdk.GAM -> {
                loadFacebookBannerObject()
            }
            else -> {
                adNetworkParams.adView
            }
        }
    }

    override fun createListener(): BannerAdLoader {
        return BannerAdLoader(adNetworkParams)
    }

    override fun createHelper(): Nothing? {
        return null
    }

    fun loadFacebookBannerObject(): Any? {
        // Returns null when the Facebook AdView class cannot be found at run time, so the config
        // lookup and reflection below only run when that SDK is present.
        if (!isClassPresentCached("com.facebook.ads.AdView")) {
            return null
        }
        // The cast throws ClassCastException if the adapter registered for Facebook banners is not
        // a BannerConfigParser.
        val bannerConfig = AdConfigManager.getInstance()
            .getAdapter(AdSdk.FACEBOOK, AdFormat.BANNER) as BannerConfigParser
        return ReflectionUtils.createObject(
            AdObjectType.FACEBOOK_BANNER_ADMOB_VIEW,
            AdView::class.java,
            adNetworkParams.adView,
            bannerConfig.getFviewConfig().md
        )
    }
}
