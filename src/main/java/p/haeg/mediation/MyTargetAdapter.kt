/*
 * Returns the myTarget BaseAd found inside a rewarded ad view for MAX, AdMob and GAM mediation,
 * and the view itself otherwise.
 */
package p.haeg.mediation

import com.appharbr.sdk.engine.AdSdk
import com.appharbr.sdk.engine.adformat.AdFormat
import com.my.target.common.BaseAd

class MyTargetAdapter(override val adNetworkParams: AdNetworkParams) : AdapterBase2() {
    override fun createAdObject() = when (adNetworkParams.mediatorExtraData.sdk) {
        AdSdk.MAX, AdSdk.ADMOB, AdSdk.GAM -> getMyTargetAd()
        else -> adNetworkParams.adView
    }
    override fun createListener(): MyTargetRewardedAd = MyTargetRewardedAd(adNetworkParams)
    override fun createHelper() = null
    private fun getMyTargetAd(): Any? {
        if (!AdUtils.isClassPresentCached("com.my.target.common.BaseAd")) return null
        // Requires the MYTARGET rewarded config to be a RewardedConfig, since the hard cast throws
        // otherwise; a failed search yields null, not the ad view.
        val adConfig = AdConfigManager.getInstance().getAdapter(AdSdk.MYTARGET, AdFormat.REWARDED) as RewardedConfig
        return ReflectionUtils.findAdObject(
            AdObjectType.MYTARGET_REWARDED_OBJECT,
            BaseAd::class.java,
            adNetworkParams.adView,
            adConfig.obj.md
        )
    }
}
