/*
 * Supplies the ad object, listener and helper for Bigo interstitials. Under the AdMob, GAM, MAX,
 * AdMost and Gravite mediators, the Bigo InterstitialAd is reflected out of the ad view. Under any
 * other mediator, the ad view itself is the ad object. The listener is a BigoInterstitialAdapter2
 * over the same params, and no helper is made.
 */
package p.haeg.mediation

import com.appharbr.sdk.engine.AdSdk
import com.appharbr.sdk.engine.adformat.AdFormat
import sg.bigo.ads.api.InterstitialAd

internal class BigoInterstitialAdapter(override val adNetworkParams: AdNetworkParams) : AdapterBase2() {

    override fun createAdObject(): Any? {
        return when (adNetworkParams.mediatorExtraData.mediatorSdk) {
            AdSdk.ADMOB, AdSdk.GAM, AdSdk.MAX, AdSdk.ADMOST, AdSdk.GRAVITE -> createInterstitialObject()
            else -> this.adNetworkParams.adView
        }
    }

    fun createInterstitialObject(): Any? {
        // Without the Bigo class, reflection is skipped and the ad object is null.
        if(AdUtils.isClassPresentCached("sg.bigo.ads.api.InterstitialAd")) {
            val bigoInterstitialConfig = AdConfigManager.getInstance().getAdapter(
                AdSdk.BIGO_ADS,
                AdFormat.INTERSTITIAL
            ) as BigoInterstitialConfigBase
            return ReflectionUtils.reflectObject(
                AdObjectType.BIGO_INTERSTITIAL_OBJECT,
                InterstitialAd::class.java,
                adNetworkParams.adView,
                bigoInterstitialConfig.obj.md
            )
        }
        return null
    }

    override fun createListener(): BigoInterstitialAdapter2 {
        return BigoInterstitialAdapter2(adNetworkParams)
    }

    override fun createHelper(): Nothing? {
        return null
    }
}
