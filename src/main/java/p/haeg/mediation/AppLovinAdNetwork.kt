/*
 * Resolves the ad object, listener and helper for an AppLovin-backed ad, choosing the object by
 * the mediator SDK in the params: an AppLovin object for GRAVITE, ADMOST, ADMOB and GAM, null for
 * IRONSOURCE, and the raw ad view otherwise. The listener comes from a fresh RewardedAdFactory2,
 * and no helper is made.
 */
package p.haeg.mediation

import com.appharbr.sdk.engine.AdSdk
import com.appharbr.sdk.engine.AppHarbr
import com.applovin.sdk.AppLovinSdk
import com.google.ads.mediation.applovin.AppLovinMediationAdapter

class AppLovinAdNetwork(override val adNetworkParams: AdNetworkParams) : AdapterBase2() {

    override fun createAdObject(): Any? {
        return when (adNetworkParams.mediatorExtraData.mediatorSdk) {
            AdSdk.GRAVITE,
            AdSdk.ADMOST,
            AdSdk.ADMOB,
            AdSdk.GAM ->  getApplovinAdObject()

            AdSdk.IRONSOURCE -> getIronSourceAdObject()

            else -> adNetworkParams.adView
        }
    }

    override fun createHelper(): AdResult3? {
        return null
    }

    override fun createListener(): AdAdapterListener {
       return RewardedAdFactory2().createAd(adNetworkParams)
    }

    private fun getApplovinAdObject(): Any? {

        // Reflection is tried only when the ad unit id names the adapter and that class is
        // loadable; otherwise the AppLovinSdk instance is returned if its class is present and
        // AppHarbr has a context, else null.
        if (adNetworkParams.adUnitId.contains("AppLovinMediationAdapter")
            && AdUtils.isClassPresentCached("com.google.ads.mediation.applovin.AppLovinMediationAdapter")
        ) {
            return ReflectionUtils.getDeclaredFieldValueCached(
                AppLovinMediationAdapter::class.java,
                adNetworkParams.adView,
                7
            )
        } else if (AdUtils.isClassPresentCached("com.applovin.sdk.AppLovinSdk")
            && AppHarbr.getContext() != null) {

            return AppLovinSdk.getInstance(AppHarbr.getContext())
        }
        return null
    }

    // No ad object is resolved for IronSource mediation.
    private fun getIronSourceAdObject(): Any? {
        adNetworkParams.adUnitId.contains("")
        return null
    }
}
