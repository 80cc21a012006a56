/*
 * Chooses the rewarded ad object by mediator. MAX wraps the view as a GAM rewarded ad using the md
 * value from the GAM rewarded config. MESON wraps it with a fixed mdVersion. Any other mediator
 * passes the view through unchanged. Both wrapping paths return null when the Google RewardedAd
 * class is missing. The adapter creates a RewardedAdapterListener and no helper.
 */
package p.haeg.mediation

import com.appharbr.sdk.engine.AdSdk
import com.appharbr.sdk.engine.adformat.AdFormat
import com.google.android.gms.ads.rewarded.RewardedAd

class RewardedAdAdapter2(override val adNetworkParams: AdNetworkParams) : AdapterBase2() {

    override fun createAdObject(): Any? {
        return when (adNetworkParams.mediatorExtraData.adSdk) {
            AdSdk.MAX -> getGamRewardedAd()
            AdSdk.MESON -> getMesonRewardedAd()
            else -> adNetworkParams.adView
        }
    }

    fun getGamRewardedAd(): Any? {
        if (AdUtils.isClassPresentCached("com.google.android.gms.ads.rewarded.RewardedAd")) {
            // Throws ClassCastException if the stored config is not a GamRewardedConfig.
            val adapter =
                AdConfigManager.getInstance().getAdapter(
                    AdSdk.GAM,
                    AdFormat.REWARDED
                ) as GamRewardedConfig
            return ReflectionUtils.wrapAdObject(
                classType = AdObjectType.GAM_REWARDED_OBJECT,
                originalObjectClass = RewardedAd::class.java,
                inputObject = adNetworkParams.adView,
                mdAdapter = adapter.genericConfig?.md
            )
        }
        return null
    }

    fun getMesonRewardedAd(): Any? {
        // Uses the same class check as the GAM path, since both wrap the view as a RewardedAd.
        if (AdUtils.isClassPresentCached("com.google.android.gms.ads.rewarded.RewardedAd")) {
            return ReflectionUtils.wrapAdObject(
                originalObjectClass = RewardedAd::class.java,
                inputObject = adNetworkParams.adView,
                mdVersion = 3
            )
        }
        return null
    }

    override fun createListener(): RewardedAdapterListener {
        return RewardedAdapterListener(adNetworkParams)
    }

    override fun createHelper(): AdResult3? {
        // This adapter provides no helper.
        return null
    }
}
