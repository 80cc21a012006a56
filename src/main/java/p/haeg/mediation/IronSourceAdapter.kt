/*
 * Supplies the ad object for IronSource interstitials, chosen by the mediating SDK. Under MAX it
 * records the AppLovin bid response on the shared params. Under IronSource it pulls the ad out of
 * IronSource's demand-source map. Otherwise it returns the raw ad view.
 */
package p.haeg.mediation

import com.appharbr.sdk.engine.AdSdk

class IronSourceAdapter(override val adNetworkParams: AdNetworkParams) : AdapterBase2() {
    override fun createListener(): AdAdapterListener = IronSourceInterstitialFactory().createAdapter(adNetworkParams)
    override fun createHelper() = null
    override fun createAdObject() = when (adNetworkParams.mediatorExtraData.sdk) {
        AdSdk.MAX -> getMaxAd()
        AdSdk.IRONSOURCE -> getIronSourceAd()
        else -> adNetworkParams.adView
    }

    // Reads IronSource's demand source map once through reflection and keeps it for later lookups
    @Suppress("UNCHECKED_CAST")
    private fun getIronSourceAd(): Any? {
        // A map stored by an earlier call is checked first, keyed by the bare ad unit id.
        AdapterBase2.globalExtras?.get(adNetworkParams.mediatorExtraData.adUnitId)?.let {
            return it
        }
        adNetworkParams.adView?.let { adView ->
            ReflectionUtils.findObjectByName(adView, "IronSource", 4)?.let { match ->
                (ReflectionHelper.findFieldValueInAncestors(match.`object`, "mDemandSourceToISAd", 0, Map::class.java) as Map<String, Any>?)?.let { demandSourceAds ->
                    AdapterBase2.globalExtras = demandSourceAds
                    // Entries are keyed by "IronSource_" plus the ad unit id, so unit "123" looks
                    // up "IronSource_123"; a miss falls back to the ad view.
                    return demandSourceAds["IronSource_" + adNetworkParams.mediatorExtraData.adUnitId] ?: adNetworkParams.adView
                }
            }
        }
        return null
    }

    private fun getMaxAd(): Any? {
        AppLovinAdHelper.getBidResponse(adNetworkParams.adView)?.let { bidResponse ->
            adNetworkParams.isLoaded = true
            adNetworkParams.result = bidResponse
        } ?: let {
            adNetworkParams.isLoaded = false
            adNetworkParams.result = null
        }
        return adNetworkParams.adView
    }
}
