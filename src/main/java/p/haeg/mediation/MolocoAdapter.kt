/*
 * Resolves the Moloco FullscreenAd behind a rewarded ad view when Moloco is mediated by AdMob,
 * GAM, MAX, AdMost or Gravite, and passes the view through unchanged for other mediators.
 */
package p.haeg.mediation

import com.appharbr.sdk.engine.AdSdk
import com.appharbr.sdk.engine.adformat.AdFormat
import com.moloco.sdk.publisher.FullscreenAd

class MolocoAdapter(override val adNetworkParams: AdNetworkParams) : AdapterBase2() {
    override fun createListener(): AdAdapterListener = RewardedAdNetworkFactory().createRewardedNetwork(adNetworkParams)
    override fun createHelper() = null
    override fun createAdObject() = when (adNetworkParams.mediatorExtraData.sdk) {
        AdSdk.ADMOB, AdSdk.GAM, AdSdk.MAX, AdSdk.ADMOST, AdSdk.GRAVITE -> getMolocoAd()
        else -> adNetworkParams.adView
    }

    private fun getMolocoAd(): Any? {
        // Checked before FullscreenAd::class.java is used below, since that reference needs the
        // class on the classpath.
        if(!AdUtils.isClassPresentCached("com.moloco.sdk.publisher.FullscreenAd")) {
            return null
        }
        val adapterConfig = AdConfigManager.getInstance().getAdapter(
            AdSdk.MOLOCO,
            AdFormat.REWARDED
        ) as? RewardedAdParams
        // A missing rewarded config or object config passes 0 as md.
        val md = adapterConfig?.getObjConfig()?.md ?: 0
        return ReflectionUtils.findAdObject(
            AdObjectType.MOLOCO_REWARDED_OBJECT,
            FullscreenAd::class.java,
            adNetworkParams.adView,
            md
        ) ?: adNetworkParams.adView
    }
}
