/*
 * Chooses the object that the Moloco interstitial is tracked through, based on the mediator that
 * served it, and supplies the listener adapter; no helper is created. For the listed mediators, a
 * FullscreenAd is searched for in the ad view, with the view itself as the fallback. For
 * IronSource, the ad view is returned, and any server data found from the current activity marks
 * the params loaded with that result. For any other mediator, the raw ad view is returned.
 */
package p.haeg.mediation

import com.appharbr.sdk.engine.AdSdk
import com.appharbr.sdk.engine.adformat.AdFormat
import com.ironsource.mediationsdk.adunit.adapter.utility.AdData
import com.moloco.sdk.publisher.FullscreenAd

internal class MolocoInterstitialAdapter(
    override val adNetworkParams: AdNetworkParams,
) : AdapterBase2() {

    override fun createAdObject(): Any? {
        return when (adNetworkParams.mediatorExtraData.mediatorSdk) {
            AdSdk.ADMOB, AdSdk.GAM, AdSdk.MAX, AdSdk.ADMOST, AdSdk.GRAVITE ->
                molocoAd

            AdSdk.IRONSOURCE -> ironSourceAd

            else -> adNetworkParams.adView
        }
    }

    override fun createListener(): MolocoInterstitialAdapter2 {
        return MolocoInterstitialAdapter2(
            adNetworkParams = adNetworkParams
        )
    }

    override fun createHelper(): AdResult3? {
        return null
    }

    private val molocoAd: Any?
        get() {
            // A missing Moloco class yields null, while a failed search yields the ad view. A
            // config of another type makes md 0.
            if (!AdUtils.isClassPresentCached("com.moloco.sdk.publisher.FullscreenAd")) {
                return null
            } else {
                val adConfigManager =
                    AdConfigManager.getInstance().getAdapter(AdSdk.MOLOCO, AdFormat.INTERSTITIAL)
                val config =
                    (adConfigManager as? InterstitialAdConfig4)
                return ReflectionUtils.findObject(
                    source = AdObjectType.MOLOCO_INTERSTITIAL_OBJECT,
                    targetClass = FullscreenAd::class.java,
                    baseObject = adNetworkParams.adView,
                    md = config?.obj?.md ?: 0
                ) ?: adNetworkParams.adView
            }
        }

    private val ironSourceAd: Any?
        get() {
            if (!AdUtils.isClassPresentCached("com.ironsource.mediationsdk.adunit.adapter.utility.AdData")) {
                // Without the IronSource AdData class, no loaded state is set and the view is
                // returned unchanged.
                return adNetworkParams.adView
            } else {
                // The AdData is looked up from the last resumed activity.
                val adData =
                    ReflectionUtils.findObjectByClass(
                        source = AdData::class.java,
                        baseObject = CurrentActivityHolder.getCurrentActivity(),
                        md = 3
                    )
                // A missing AdData or null serverData leaves the loaded flag and result untouched.
                // Either way, the ad view is what gets returned.
                adData?.serverData?.let {
                    adNetworkParams.setLoaded(true)
                    adNetworkParams.setResult(it)
                }
                return adNetworkParams.adView
            }
        }

}
