/*
 * Provides a Yandex-backed adapter for rewarded ads. It creates no helper, takes its listener from
 * YandexNetworkFactory, and builds its ad object by mediator. For ADMOB, GAM, MAX, ADMOST and
 * GRAVITE, it searches the ad view by reflection for a RewardedAd. For every other mediator, it
 * uses the ad view itself.
 */
package p.haeg.mediation

import com.appharbr.sdk.engine.AdSdk
import com.appharbr.sdk.engine.adformat.AdFormat
import com.yandex.mobile.ads.rewarded.RewardedAd

internal class RewardedAdLoader(override val adNetworkParams: AdNetworkParams) :
    AdapterBase2() {

    override fun createHelper(): Nothing? = null

    override fun createListener(): AdAdapterListener {
        return YandexNetworkFactory().createNetwork(adNetworkParams)
    }

    override fun createAdObject(): Any? {
        return when (adNetworkParams.getMediatorExtraData().mediatorSdk) {
            AdSdk.ADMOB, AdSdk.GAM, AdSdk.MAX, AdSdk.ADMOST, AdSdk.GRAVITE -> loadRewardedAd()
            else -> adNetworkParams.getAdView()
        }
    }

    fun loadRewardedAd(): Any? {
        // Returns null, not the ad view, when the RewardedAd class is not on the classpath.
        if (!AdUtils.isClassPresentCached("com.yandex.mobile.ads.rewarded.RewardedAd")) {
            return null
        }
        // The `as` cast throws if the registry returns null or an object of another type.
        val config =
            AdConfigManager.getInstance().getAdapter(AdSdk.YANDEX, AdFormat.REWARDED) as RewardedAdConfig
        // Falls back to the ad view when the reflective search finds no RewardedAd.
        return ReflectionUtils.findObject(
            AdObjectType.YANDEX_REWARDED_OBJECT,
            RewardedAd::class.java,
            adNetworkParams.getAdView(),
            config.obj.md
        ) as RewardedAd? ?: adNetworkParams.getAdView()
    }

}
