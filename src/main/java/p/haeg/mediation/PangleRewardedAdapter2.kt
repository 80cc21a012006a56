/*
 * Supplies the Pangle rewarded ad object. For the ADMOB, GAM, MAX, ADMOST and GRAVITE mediators,
 * it digs a PAGRewardedAd out of the mediator's ad view by reflection, guided by the Pangle
 * rewarded config. For any other mediator it passes the ad view through unchanged. No helper is
 * created, and events go to a PangleRewardedAdapter built on the same params.
 */
package p.haeg.mediation

import com.appharbr.sdk.engine.AdSdk
import com.appharbr.sdk.engine.adformat.AdFormat
import com.bytedance.sdk.openadsdk.api.reward.PAGRewardedAd

class PangleRewardedAdapter2(private val params: AdNetworkParams) : AdapterBase2() {

    override val adNetworkParams: AdNetworkParams
        get() = params

    override fun createAdObject(): Any? {
        return when (adNetworkParams.mediatorExtraData.mediatorSdk) {
            AdSdk.ADMOB, AdSdk.GAM, AdSdk.MAX, AdSdk.ADMOST, AdSdk.GRAVITE -> {
                loadPangleRewardedAd()
            }

            else -> {
                adNetworkParams.adView
            }
        }
    }

    override fun createHelper(): Nothing? {
        return null
    }

    override fun createListener(): PangleRewardedAdapter {
        return PangleRewardedAdapter(adNetworkParams)
    }

    private fun loadPangleRewardedAd(): PAGRewardedAd? {
        // When the Pangle class is absent from the app, null is returned before any reflection or
        // config lookup.
        if (!AdUtils.isClassPresentCached("com.bytedance.sdk.openadsdk.api.reward.PAGRewardedAd")) return null
        val pangleConfig = AdConfigManager.getInstance()
            .getAdapter(AdSdk.PANGLE, AdFormat.REWARDED) as RewardedUrlConfig

        // MAX pairs maxObject's md with PANGLE_MAX_OBJECT; the other mediators that reach here
        // pair googleObject's md with PANGLE_GOOGLE_OBJECT, and md is converted with toInt.
        val (configValue, objectType) = if (adNetworkParams.mediatorExtraData.mediatorSdk == AdSdk.MAX) {
            pangleConfig.maxObject.md.toInt() to AdObjectType.PANGLE_MAX_OBJECT
        } else {
            pangleConfig.googleObject.md.toInt() to AdObjectType.PANGLE_GOOGLE_OBJECT
        }

        val result = ReflectionUtils.resolve<PAGRewardedAd>(
            objectType,
            PAGRewardedAd::class.java,
            adNetworkParams.adView,
            configValue,
        )
        return result
    }
}
