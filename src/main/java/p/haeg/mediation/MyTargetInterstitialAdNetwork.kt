/*
 * Supplies AdapterBase2 with a listener built by MyTargetAdapterFactory, no helper, and an ad
 * object. Under the MAX, ADMOB, GAM, ADMOST and GRAVITE mediators, the ad object is a BaseAd found
 * by reflection in the mediator's ad view, guided by the interstitial MyTargetLoader config. Other
 * mediators get the ad view itself.
 */
package p.haeg.mediation

import com.appharbr.sdk.engine.AdSdk
import com.appharbr.sdk.engine.adformat.AdFormat
import com.my.target.common.BaseAd

class MyTargetInterstitialAdNetwork(private val params: AdNetworkParams) : AdapterBase2() {

    override fun createListener(): AdAdapterListener {
        return MyTargetAdapterFactory().createAdapter(adNetworkParams)
    }

    override fun createHelper(): Nothing? {
        return null
    }

    override fun createAdObject(): Any? {
        val sdk = adNetworkParams.mediatorExtraData.mediatorSdk
        return when (sdk) {
            AdSdk.MAX, AdSdk.ADMOB, AdSdk.GAM, AdSdk.ADMOST, AdSdk.GRAVITE -> createMyTargetInterstitial()
            else -> adNetworkParams.adView
        }
    }

    override val adNetworkParams: AdNetworkParams
        get() = params

    private fun createMyTargetInterstitial(): Any? {
        // Returns null when the BaseAd class is not available, so no reflective search is
        // attempted.
        if (!AdUtils.isClassPresentCached("com.my.target.common.BaseAd")) {
            return null
        }
        val config =
            AdConfigManager.getInstance().getAdapter(
                AdSdk.MYTARGET,
                AdFormat.INTERSTITIAL
            ) as MyTargetLoader
        return ReflectionUtils.findTarget(
            AdObjectType.MYTARGET_INTERSTITIAL_OBJECT, BaseAd::class.java,
            adNetworkParams.adView, config.obj.md
        )
    }
}
