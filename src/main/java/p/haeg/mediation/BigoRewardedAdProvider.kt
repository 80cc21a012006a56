/*
 * Supplies the Bigo rewarded ad object and its listener. Depending on the mediator SDK, it either
 * finds the ad by reflection or reuses the ad object already held in the network params.
 */
package p.haeg.mediation

import com.appharbr.sdk.engine.AdSdk
import com.appharbr.sdk.engine.adformat.AdFormat
import sg.bigo.ads.api.RewardVideoAd

internal class BigoRewardedAdProvider(
    override val adNetworkParams: AdNetworkParams,
) : AdapterBase2() {

    override fun createAdObject(): Any? {
        return when (adNetworkParams.mediatorExtraData.mediatorSdk) {
            // These five mediators get a Bigo ad found by reflection; any other mediator gets
            // adNetworkParams.adObject unchanged.
            AdSdk.ADMOB, AdSdk.GAM, AdSdk.MAX, AdSdk.ADMOST, AdSdk.GRAVITE -> {
                getBigoRewardedAd()
            }

            else -> {
                adNetworkParams.adObject
            }
        }
    }

    override fun createListener(): BigoRewardedAdapter {
        return BigoRewardedAdapter(adNetworkParams)
    }

    fun getBigoRewardedAd(): Any? {
        // Returns null without searching when the Bigo SDK class is not on the classpath.
        if (!AdUtils.isClassPresentCached("sg.bigo.ads.api.RewardVideoAd")) {
            Logger2.logWarning("Bigo class [sg.bigo.ads.api.RewardVideoAd] does not exists, please check!")
            return null
        }
        val config = AdConfigManager.getInstance()
            .getAdapter(AdSdk.BIGO_ADS, AdFormat.REWARDED) as ChartboostRewardedConfig
        return ReflectionUtils.findAdObject(
            AdObjectType.BIGO_REWARDED_OBJECT,
            RewardVideoAd::class.java,
            adNetworkParams.adView,
            config.obj.md
        )
    }

    override fun createHelper(): Nothing? = null
}
