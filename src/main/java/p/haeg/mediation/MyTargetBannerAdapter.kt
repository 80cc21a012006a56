package p.haeg.mediation

import com.appharbr.sdk.engine.AdSdk
import com.appharbr.sdk.engine.adformat.AdFormat
import com.my.target.ads.MyTargetView

/**
 * [MyTargetBannerAdapter] is responsible for handling banner ads for the MyTarget DSP.
 *
 * This class extends [AdapterBase2] and processes MyTarget banner ad data.
 *
 */
class MyTargetBannerAdapter(override val adNetworkParams: AdNetworkParams) : AdapterBase2() {

    /**
     * Returns the ad object based on the mediator type.
     * For MAX, ADMOB, and GAM, it attempts to fetch the MyTarget ad; otherwise, it uses the ad view of [adNetworkParams].
     *
     * @return Ad object [Any]?.
     */
    override fun createAdObject(): Any? {
        val currentSdk = adNetworkParams.mediatorExtraData.mediationSdk
        return when (currentSdk) {
            AdSdk.MAX, AdSdk.ADMOB, AdSdk.GAM -> {
                getMyTargetBannerAd()
            }
            else -> {
                adNetworkParams.adView
            }
        }
    }

    /**
     * Creates the MyTarget banner listener for [adNetworkParams].
     */
    override fun createListener(): MyTargetBannerAdapter2 {
        return MyTargetBannerAdapter2(adNetworkParams)
    }

    /**
     * [createHelper] is not used for this case.
     */
    override fun createHelper(): Nothing? {
        return null
    }

    /**
     * Extracts the MyTarget banner object from the MAX, ADMOB, or GAM ad view using reflection.
     * This is called when the SDK set is MAX, ADMOB, or GAM.
     *
     * @return The ad object from MAX/ADMOB/GAM.
     */
    private fun getMyTargetBannerAd(): Any? {
        if (AdUtils.isClassPresentCached("com.my.target.ads.MyTargetView")) {
            val config = AdConfigManager.getInstance()
                .getAdapter(AdSdk.MYTARGET, AdFormat.BANNER) as BannerAdConfig
            return ReflectionUtils.searchByType(
                AdObjectType.MYTARGET_BANNER_OBJECT, MyTargetView::class.java, adNetworkParams.adView, config.obj.md
            )
        }
        return null
    }
}
