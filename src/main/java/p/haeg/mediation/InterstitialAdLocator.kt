/*
 * Finds the object to inspect for an interstitial, chosen by the mediator SDK. For IronSource it
 * looks the ad unit id up in the shared globalExtras map. When that map is empty or lacks the id,
 * it reaches the Vungle adapter through reflection, caches its placement map in globalExtras and
 * looks up the id there. MAX, AdMob, GAM, AdMost and Gravite go through VungleAdLoader, and any
 * other SDK uses the ad view itself.
 */
package p.haeg.mediation

import com.appharbr.sdk.engine.AdSdk
import com.appharbr.sdk.engine.adformat.AdFormat
import com.ironsource.mediationsdk.IronSource

class InterstitialAdLocator(override val adNetworkParams: AdNetworkParams) : AdapterBase2() {
    override fun createAdObject(): Any? {
        return when (adNetworkParams.mediatorExtraData.adSdk) {
            AdSdk.IRONSOURCE ->
                findCachedAdObject()
            AdSdk.MAX,
            AdSdk.ADMOB,
            AdSdk.GAM,
            AdSdk.ADMOST,
            AdSdk.GRAVITE -> return VungleAdLoader.createVungleAd(
                adNetworkParams.adView,
                AdFormat.INTERSTITIAL,
                AdObjectType.VUNGLE_INTERSTITIAL_OBJECT
            )
            else -> return adNetworkParams.adView
        }
    }

    private fun findCachedAdObject(): Any? {
        // A null or empty cache and a missing key all lead to findVungleAdObject, which also
        // refreshes the cache.
        val adObject = globalExtras?.takeIf { it.isNotEmpty() }?.let { map ->
            map[adNetworkParams.mediatorExtraData.adUnitId]
                ?: findVungleAdObject()
        } ?: findVungleAdObject()
        return adObject
    }

    // Reads the Vungle interstitial placement map by reflection and caches it in the shared extras
    private fun findVungleAdObject(): Any? {
        // With no ad view, or no object found by the name Vungle, the result is null.
        val adObject = adNetworkParams.adView?.let { adView ->
            ReflectionUtils.findObjectByName(
                adView,
                "Vungle",
                4
            )
        }?.let { ancestor ->
            ReflectionHelper.getFieldValue(ancestor.obj, "mAdUnitAdapters", Map::class.java)?.let { unitAdapters ->
                val valueMap =
                    findInterstitialMap(unitAdapters, "mPlacementToInterstitialAd")
                        ?.takeIf { it.isNotEmpty() }
                        ?: findInterstitialMap(unitAdapters, "mInterstitialPlacementToListenerMap")
                // The placement map is preferred, and the listener map is used only when it is
                // null or empty. Whatever is found, even null, replaces globalExtras, and the ad
                // view is returned when the unit id is not a key.
                @Suppress("UNCHECKED_CAST")
                globalExtras = valueMap as Map<String, Any>?
                globalExtras?.get(adNetworkParams.mediatorExtraData.adUnitId) ?: adNetworkParams.adView
            }
        }
        return adObject
    }


    private fun findInterstitialMap(
        unitAdapters: Map<*, *>,
        fieldName: String
    ): Map<*, *>? {
        // Only the adapter stored under the IronSource interstitial ad-unit key is searched.
        return unitAdapters[IronSource.AD_UNIT.INTERSTITIAL]?.let { unit ->
            ReflectionHelper.findFieldValueInAncestors(
                unit,
                fieldName,
                1,
                Map::class.java
            )
        }
    }

    override fun createHelper(): Nothing? = null

    /**
     * The listener is chosen by AdNetworkSelector from the same params.
     */
    override fun createListener(): AdAdapterListener {
        return AdNetworkSelector().selectAdNetwork(adNetworkParams)
    }
}
