/*
 * Interstitial adapter: under the listed mediators, it looks up a Yandex InterstitialAd inside the
 * given ad view by reflection, using a value from the Yandex interstitial config. Otherwise the
 * view itself is the ad object. The listener is a YandexInterstitialAdapter2, and there is no
 * helper.
 */
package p.haeg.mediation

import com.appharbr.sdk.engine.AdSdk
import com.appharbr.sdk.engine.adformat.AdFormat
import com.yandex.mobile.ads.interstitial.InterstitialAd

class YandexInterstitialAdapter(override val adNetworkParams: AdNetworkParams) : AdapterBase2() {

    override fun createAdObject(): Any? {
        return when (adNetworkParams.mediatorExtraData.mediatorSdk) {
            AdSdk.ADMOB, AdSdk.GAM, AdSdk.MAX, AdSdk.ADMOST,AdSdk.GRAVITE -> createYandexAd()
            else -> adNetworkParams.adView
        }
    }

    override fun createHelper(): Nothing? = null

    override fun createListener(): YandexInterstitialAdapter2 = YandexInterstitialAdapter2(adNetworkParams)


    fun createYandexAd(): Any? {
        // Without the Yandex SDK class, null is returned and AdapterBase2 keeps the existing
        // adView.
        if (!AdUtils.isClassPresentCached("com.yandex.mobile.ads.interstitial.InterstitialAd")) {
            return null
        }
        // The cast throws if the config registered for Yandex interstitials is not an
        // InterstitialConfig5.
        val config = AdConfigManager.getInstance().getAdapter(AdSdk.YANDEX, AdFormat.INTERSTITIAL) as InterstitialConfig5
        // When the lookup finds nothing, the view itself becomes the ad object.
        return ReflectionUtils.findTarget(AdObjectType.YANDEX_INTERSTITIAL_OBJECT, InterstitialAd::class.java, adNetworkParams.adView, config.obj.md)
            ?: adNetworkParams.adView
    }

}
