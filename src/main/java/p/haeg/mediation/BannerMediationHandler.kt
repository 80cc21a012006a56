/*
 * Builds the banner ad object for mediated banners by searching the ad view through reflection,
 * using lookup data from the Chartboost banner config; its listener is a Chartboost banner wrapper
 * and it has no helper.
 */
package p.haeg.mediation

import android.widget.FrameLayout
import com.appharbr.sdk.engine.AdSdk
import com.appharbr.sdk.engine.adformat.AdFormat
import com.chartboost.sdk.ads.Banner

class BannerMediationHandler(override val adNetworkParams: AdNetworkParams) : AdapterBase2() {

    override fun createListener(): ChartboostBannerWrapper {
        return ChartboostBannerWrapper(adNetworkParams)
    }

    override fun createHelper() = null

    override fun createAdObject(): Any? {
        val sdk = adNetworkParams.mediatorExtraData.adSdk
        // GAM searches for a FrameLayout and ADMOB for a Chartboost Banner; any other SDK returns
        // the ad view itself.
        return when (sdk) {
            AdSdk.GAM -> createGamBanner()
            AdSdk.ADMOB -> createChartboostBanner()
            else -> adNetworkParams.adView
        }
    }

    fun createChartboostBanner(): Any? {
        // Returns null without touching Banner when that class cannot be loaded.
        return if (AdUtils.isClassPresentCached("com.chartboost.sdk.ads.Banner")) {
            ReflectionUtils.findObject(Banner::class.java, adNetworkParams.adView, getChartboostConfig().adObj.md)
        } else null
    }

    fun createGamBanner(): Any? {
        return ReflectionUtils.findObject(FrameLayout::class.java, adNetworkParams.adView, getChartboostConfig().gObj.md)
    }

    fun getChartboostConfig(): BannerAdapter {
        // The cast throws if the registered adapter is not a BannerAdapter.
        return AdConfigManager.getInstance().getAdapter(AdSdk.CHARTBOOST, AdFormat.BANNER) as BannerAdapter
    }
}
