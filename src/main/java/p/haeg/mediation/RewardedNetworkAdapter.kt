/*
 * Finds the real rewarded ad object behind a mediated ad view. MAX, ADMOST and GRAVITE look up an
 * AdMob RewardedAd inside the view through a config-driven field search. MESON wraps the view as a
 * RewardedAd, and IronSource walks IronSource's AdMob adapter maps by reflection. Any other
 * mediator uses the view itself. globalExtras caches the IronSource ad-unit map, so later lookups
 * skip the reflection.
 */
package p.haeg.mediation

import p.haeg.mediation.AdUtils.isClassPresentCached
import com.appharbr.sdk.engine.AdSdk
import com.appharbr.sdk.engine.adformat.AdFormat
import com.google.android.gms.ads.rewarded.RewardedAd
import com.ironsource.mediationsdk.IronSource

class RewardedNetworkAdapter(adNetworkParams: AdNetworkParams) : AdapterBase2() {

    /**
     * Backs the adNetworkParams override.
     */
    val params = adNetworkParams

    override val adNetworkParams: AdNetworkParams
        get() = params

    override fun createAdObject(): Any? {
        return when (params.mediatorExtraData.mediatorSdk) {
            AdSdk.MAX, AdSdk.ADMOST, AdSdk.GRAVITE -> {
                findAdMobAd()
            }
            AdSdk.MESON -> findMesonAd()
            AdSdk.IRONSOURCE -> findIronSourceAd()
            else -> params.adView
        }
    }

    override fun createListener(): RewardedAdapterListener =
        RewardedAdapterListener(params, AdSdk.ADMOB)

    override fun createHelper() = null

    fun findIronSourceAd(): Any? {
        // A map cached by an earlier call is checked first. A hit returns at once, and a miss
        // falls through to the reflective search.
        globalExtras?.let { extras ->
            extras[params.mediatorExtraData.adUnitId]?.let {
                return it
            }
        }
        // Looks up the ad through IronSource's AdMob adapter by reflection
        params.adView?.let {
            // The search needs an ad view and a current activity. It then goes from an object
            // named "AdMob" to its mAdUnitAdapters map, then the rewarded-video adapter, then its
            // mAdUnitIdToAd map.
            CurrentActivityHolder.getCurrentActivity()?.let { activity ->
                ReflectionUtils.findObjectByName(activity, "AdMob", 4)?.let { adUnits ->
                    ReflectionHelper.getFieldValue(adUnits.`object`, "mAdUnitAdapters", Map::class.java)?.let { adapters ->
                        adapters[IronSource.AD_UNIT.REWARDED_VIDEO]?.let { rewardedAdapter ->
                            ReflectionHelper.findFieldValueInAncestors(
                                rewardedAdapter,
                                "mAdUnitIdToAd",
                                2,
                                Map::class.java
                            )?.let { adUnitsMap ->
                                globalExtras = adUnitsMap as? Map<String, Any>
                                // The found map is cached in globalExtras. The entry for this ad
                                // unit is returned, or the ad view if the map has no such key.
                                return adUnitsMap[params.mediatorExtraData.adUnitId] ?: params.adView
                            }
                        }
                    }
                }
            }
        }
        // Reached when the ad view or activity is null, or when any step of the reflective lookup
        // yields null.
        return null
    }

    fun findMesonAd(): Any? {
        // Only attempted when the AdMob rewarded class is on the classpath.
        if (isClassPresentCached("com.google.android.gms.ads.rewarded.RewardedAd"))
            return ReflectionUtils.wrapAdObject(RewardedAd::class.java, params.adView, 3)
        return null
    }

    fun findAdMobAd(): Any? {
        val isAdMob = isClassPresentCached("com.google.android.gms.ads.rewarded.RewardedAd")
        return if (isAdMob) {
            // The config is fetched for REWARDED and cast to RewardedConfig2, which throws for any
            // other type. Its md, possibly null, guides the field search in the ad view.
            AdConfigManager.getInstance().getAdapter(
                AdSdk.ADMOB, AdFormat.REWARDED
            ).let { adConfig ->
                ReflectionUtils.findFieldByKey(
                    AdObjectType.ADMOB_REWARDED_OBJECT,
                    RewardedAd::class.java,
                    params.adView,
                    (adConfig as RewardedConfig2).genericConfig?.md
                )
            }
        } else {
            // AdMob is absent, so there is no rewarded object to find.
            null
        }
    }

}
