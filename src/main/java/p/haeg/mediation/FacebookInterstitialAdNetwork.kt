/*
 * Supplies AdapterBase2 with three things: a FacebookInterstitialAdapter as listener, no helper,
 * and an ad object. Under the MAX, ADMOST and GRAVITE mediators, the ad object is an
 * InterstitialAd found by reflection inside the mediator's ad view, guided by the interstitial
 * FacebookInterstitialConfig. Every other mediator gets the ad view itself.
 */
package p.haeg.mediation

import com.appharbr.sdk.engine.AdSdk
import com.appharbr.sdk.engine.adformat.AdFormat
import com.facebook.ads.InterstitialAd

class FacebookInterstitialAdNetwork(private val params: AdNetworkParams) : AdapterBase2() {

    override fun createListener(): FacebookInterstitialAdapter {
        return FacebookInterstitialAdapter(params)
    }

    override fun createHelper(): Nothing? {
        return null
    }

    override fun createAdObject(): Any? {
        val sdk = adNetworkParams.mediatorExtraData.mediatorSdk
        return when (sdk) {
            AdSdk.MAX, AdSdk.ADMOST, AdSdk.GRAVITE -> createFacebookInterstitial()
            else -> adNetworkParams.adView
        }
    }

    override val adNetworkParams: AdNetworkParams
        get() = params

    private fun createFacebookInterstitial(): Any? {
        // Returns null when the InterstitialAd class is not available, so neither the config cast
        // nor the reflective search runs.
        if (!AdUtils.isClassPresentCached("com.facebook.ads.InterstitialAd")) {
            return null
        }
        val config =
            AdConfigManager.getInstance().getAdapter(
                AdSdk.FACEBOOK,
                AdFormat.INTERSTITIAL
            ) as FacebookInterstitialConfig
        return ReflectionUtils.findTarget(
            AdObjectType.FACEBOOK_INTERSTITIAL_OBJECT, InterstitialAd::class.java,
            adNetworkParams.adView, config.interstitialAdDetails.md
        )
    }
}
