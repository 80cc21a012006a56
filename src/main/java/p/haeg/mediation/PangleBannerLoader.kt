/*
 * Supplies the ad object for a Pangle banner according to the mediator. Under AdMob or MAX it
 * reflectively builds a PAGBannerAd around the ad view, passing a different integer for each
 * mediator. Any other mediator gets the ad view itself. PangleBannerAdapter serves as the
 * listener, and no helper is created.
 */
package p.haeg.mediation

import com.appharbr.sdk.engine.AdSdk
import com.bytedance.sdk.openadsdk.api.banner.PAGBannerAd

internal class PangleBannerLoader(
    override val adNetworkParams: AdNetworkParams
) : AdapterBase2() {

    override fun createAdObject(): Any? {
        return when (adNetworkParams.mediatorExtraData.adSdk) {
            AdSdk.ADMOB -> getAdMobBanner()
            AdSdk.MAX -> getMaxBanner()
            else -> adNetworkParams.adView
        }
    }

    override fun createListener() = PangleBannerAdapter(adNetworkParams)

    override fun createHelper() = null

    fun getAdMobBanner(): Any? {
        // Returns null when the Pangle banner class is not on the classpath.
        if (!AdUtils.isClassPresentCached("com.bytedance.sdk.openadsdk.api.banner.PAGBannerAd")) {
            return null
        }
        return ReflectionUtils.createObject(
            PAGBannerAd::class.java,
            adNetworkParams.adView, 8,
        )
    }

    fun getMaxBanner(): Any? {
        if (!AdUtils.isClassPresentCached("com.bytedance.sdk.openadsdk.api.banner.PAGBannerAd")) {
            return null
        }
        return ReflectionUtils.createObject(
            PAGBannerAd::class.java,
            adNetworkParams.adView, 3,
        )
    }
}
