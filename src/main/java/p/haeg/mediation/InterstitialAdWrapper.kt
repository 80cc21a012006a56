/*
 * Supplies the interstitial ad object for a wrapped ad. When the mediator is MAX or MESON, it asks
 * ReflectionUtils for a Google interstitial instance from the ad view, guarded by a check that the
 * class is on the classpath. For any other mediator, the ad view itself serves as the ad object.
 * Listeners come from InterstitialLoader, and no helper is created.
 */
package p.haeg.mediation

import com.appharbr.sdk.engine.AdSdk
import com.appharbr.sdk.engine.adformat.AdFormat
import com.google.android.gms.ads.admanager.AdManagerInterstitialAd
import com.google.android.gms.ads.interstitial.InterstitialAd

class InterstitialAdWrapper(override val adNetworkParams: AdNetworkParams) : AdapterBase2() {

    /**
     * Creates an interstitial object
     */
    override fun createAdObject(): Any? {
        // The branch depends on the mediator SDK in the extra data: MAX takes the InterstitialAd
        // path and MESON takes the AdManagerInterstitialAd path.
        return when(adNetworkParams.mediatorExtraData.mediatorSdk){
            AdSdk.MAX -> {
                createGamInterstitial()
            }
            AdSdk.MESON -> {
                createAdManagerInterstitial()
            }
            else -> {
                adNetworkParams.adView
            }
        }
    }

    override fun createListener(): InterstitialLoader {
        return InterstitialLoader(adNetworkParams)
    }

    override fun createHelper(): Nothing? {
        return null
    }

    fun createGamInterstitial(): Any? {
        // Without the Google interstitial class, this path falls back to the raw ad view instead
        // of returning null.
        if(AdUtils.isClassPresentCached("com.google.android.gms.ads.interstitial.InterstitialAd") == false) return adNetworkParams.adView
        // This is a hard cast, so a GAM interstitial adapter entry that is missing or of another
        // type throws here. Its generic config supplies md to the lookup.
        val adapterConfig = (AdConfigManager.getInstance().getAdapter(AdSdk.GAM, AdFormat.INTERSTITIAL) as AdTemplateParser)
        return ReflectionUtils.createInstance(
            AdObjectType.GAM_INTERSTITIAL_OBJECT,
            InterstitialAd::class.java,
            adNetworkParams.adView,
            adapterConfig.genericConfig.md
        )
    }

    fun createAdManagerInterstitial(): Any? {
        // Unlike the MAX path, a missing class here yields null rather than the ad view. The
        // lookup also uses the uncached reflection call, with the fixed argument 3.
        if(AdUtils.isClassPresentCached("com.google.android.gms.ads.admanager.AdManagerInterstitialAd")) {
            return ReflectionUtils.createInstanceUncached(
                AdManagerInterstitialAd::class.java,
                adNetworkParams.adView,
                3
            )
        }
        return null
    }
}
