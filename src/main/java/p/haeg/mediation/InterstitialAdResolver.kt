/*
 * Finds the InMobi interstitial object behind an ad, choosing the lookup from the mediation SDK
 * that served it, and supplies InMobiInterstitialAdapter2 as the listener. MESON, MAX, ADMOST and
 * GRAVITE read the interstitial out of the ad view by reflection. AdMob and GAM first reach an
 * intermediate InterstitialAdEventListener and then the interstitial inside it. IronSource walks
 * the placement maps of its InMobi adapter, and the last map searched is kept in globalExtras, so
 * later lookups by placement id can be answered from it first.
 */
package p.haeg.mediation

import com.appharbr.sdk.engine.AdSdk
import com.appharbr.sdk.engine.adformat.AdFormat
import com.inmobi.ads.InMobiInterstitial
import com.inmobi.ads.listeners.InterstitialAdEventListener
import com.ironsource.mediationsdk.IronSource

internal class InterstitialAdResolver(private val params: AdNetworkParams) : AdapterBase2() {

    override val adNetworkParams get() = params
    override fun createHelper() = null
    override fun createListener() = InMobiInterstitialAdapter2(adNetworkParams)

    /**
     * Example: a GAM mediator takes the two-step listener path, while any SDK not named here gets
     * the ad view back unchanged.
     */
    override fun createAdObject(): Any? {
        val adSdk = adNetworkParams.getMediatorExtraData().getMediatorSdk()
        return when (adSdk) {
            AdSdk.MESON, AdSdk.MAX, AdSdk.ADMOST, AdSdk.GRAVITE -> resolveInMobiInterstitialObject()
            AdSdk.ADMOB, AdSdk.GAM -> resolveInMobiMiddleObject()
            AdSdk.IRONSOURCE -> resolveIronSourceAd()
            else -> adNetworkParams.getAdView()
        }
    }


    /**
     * Gives null when the config registered for InMobi interstitials is missing or is not a
     * GenericInterstitialConfig. The callers then use an md of 0, or return null.
     */
    private fun getInMobiAdapter(): GenericInterstitialConfig? {
        val adapter =
            AdConfigManager.getInstance().getAdapter(AdSdk.INMOBI, AdFormat.INTERSTITIAL)
        return adapter as? GenericInterstitialConfig
    }

    // Looks up the InMobi interstitial held by the IronSource mediation adapter via reflection
    private fun resolveIronSourceAd(): Any? {
        // The cached map is tried first by placement id. Otherwise the InMobi mediation adapter is
        // found from the ad view, its interstitial ad-unit adapter is taken from mAdUnitAdapters,
        // and that adapter's placement maps are searched. If any step before the maps comes back
        // null, the whole result is null, not the ad view.
        return globalExtras?.get(adNetworkParams.getMediatorExtraData().getPlacementId())
            ?: adNetworkParams.getAdView()?.let { parent ->
                ReflectionUtils.findMediationAdapter(parent, "InMobi", 4)?.let { adapter ->
                    ReflectionHelper.getFieldValue(adapter.getObject(), "mAdUnitAdapters", Map::class.java)?.let { adUnitAdapters ->
                        adUnitAdapters[IronSource.AD_UNIT.INTERSTITIAL]?.let { adUnitAdapter ->
                            ReflectionHelper.findFieldValueInAncestors(adUnitAdapter, "placementToInterstitialAd", 2, Map::class.java)?.takeIf { it.isNotEmpty() }?.let {
                                // A non-null hit returns from the whole method at once. Because
                                // findAdInMap falls back to the ad view, the search goes on to the
                                // listener map only when both the placement entry and the ad view
                                // are null.
                                findAdInMap(it)?.let { ad ->
                                    return ad
                                }
                            }
                            // Reached when the first map is missing, empty or yields nothing. When
                            // this map is also missing or empty, the ad view is the result.
                            ReflectionHelper.findFieldValueInAncestors(adUnitAdapter, "interstitialPlacementToListenerMap", 0, Map::class.java)?.takeIf { it.isNotEmpty() }
                                ?.let { findAdInMap(it) }
                                //fallback to adView
                                ?: adNetworkParams.getAdView()
                        }
                    }
                }
            }
    }

    private fun resolveInMobiInterstitialObject(): Any? {
        // The class check comes first, so the InMobiInterstitial type is touched only when that
        // class is on the classpath. Without it the result is null.
        return if (AdUtils.isClassPresentCached("com.inmobi.ads.InMobiInterstitial")) {
            if (adNetworkParams.getAdView() is InMobiInterstitial) {
                adNetworkParams.getAdView() as InMobiInterstitial
            } else {
                val adObject = AdObjectType.INMOBI_INTERSTITIAL_OBJECT
                val parent = adNetworkParams.getAdView()
                // The md comes from the config's primary details, and 0 is used when the config or
                // the value is absent.
                val manualMd = getInMobiAdapter()?.primaryDetails?.md
                ReflectionUtils.getReflectedObject(
                    adObject,
                    InMobiInterstitial::class.java,
                    parent,
                    manualMd ?: 0
                )
            }
        } else {
            null
        }
    }

    /**
     * Both classes are checked because both types are used below, as the listener step and as the
     * interstitial step.
     */
    private fun resolveInMobiMiddleObject(): Any? {
        return if (AdUtils.isClassPresentCached("com.inmobi.ads.listeners.InterstitialAdEventListener")
            && AdUtils.isClassPresentCached("com.inmobi.ads.InMobiInterstitial")
        ) {
            if (adNetworkParams.getAdView() is InMobiInterstitial) {
                adNetworkParams.getAdView() as InMobiInterstitial
            } else {
                val conf = getInMobiAdapter()
                // When there is no InMobi config, the result is null rather than the ad view.
                conf?.let { c ->
                    val listener = ReflectionUtils.getReflectedObject(
                        AdObjectType.INMOBI_INTERSTITIAL_MIDDLE_OBJECT,
                        InterstitialAdEventListener::class.java,
                        adNetworkParams.getAdView(),
                        c.secondaryDetails?.md ?: 0
                    )
                    // The listener found in the ad view is the parent that is searched for the
                    // interstitial. The secondary details' md drives the first step and the
                    // primary details' md drives this one.
                    ReflectionUtils.getReflectedObject(
                        AdObjectType.INMOBI_INTERSTITIAL_OBJECT,
                        InMobiInterstitial::class.java,
                        listener,
                        c.primaryDetails?.md ?: 0
                    )
                }
            }
        } else {
            null
        }
    }

    /**
     * Replaces globalExtras with the whole searched map as a side effect. Returns the entry for
     * the placement id, or the ad view when that entry is absent.
     */
    private fun findAdInMap(it: Map<*, *>): Any? {
        @Suppress("UNCHECKED_CAST")
        globalExtras = it as? Map<String, Any>
        return it.get(adNetworkParams.getMediatorExtraData().getPlacementId()) ?: adNetworkParams.getAdView()
    }
}
