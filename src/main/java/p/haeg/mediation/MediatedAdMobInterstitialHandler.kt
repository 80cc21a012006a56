/*
 * Resolves the interstitial object that an AdMob listener works with. MAX, ADMOST and GRAVITE
 * views are rebuilt as an AdMob InterstitialAd. IronSource ads are looked up in a unit-id map
 * reached by reflection, and that map is cached in globalExtras. Any other SDK keeps the ad view
 * as it is.
 */
package p.haeg.mediation

import com.appharbr.sdk.engine.AdSdk
import com.appharbr.sdk.engine.adformat.AdFormat
import com.google.android.gms.ads.interstitial.InterstitialAd
import com.ironsource.mediationsdk.IronSource

class MediatedAdMobInterstitialHandler(
    override val adNetworkParams: AdNetworkParams,
) : AdapterBase2() {
    override fun createAdObject() = when (adNetworkParams.mediatorExtraData.adSdk) {
        AdSdk.MAX, AdSdk.ADMOST, AdSdk.GRAVITE -> {
            loadAdMobInterstitial()
        }

        AdSdk.IRONSOURCE -> {
            findIronSourceInterstitial()
        }

        else -> adNetworkParams.adView
    }

    override fun createListener() = AdMobAdapterParams(adNetworkParams)

    override fun createHelper(): Nothing? = null

    private fun loadAdMobInterstitial(): Any? {
        // Without the AdMob interstitial class, the view is returned unchanged.
        if (!AdUtils.isClassPresentCached("com.google.android.gms.ads.interstitial.InterstitialAd")) {
            return adNetworkParams.adView
        }
        return ReflectionUtils.buildAdObject(
            AdObjectType.ADMOB_INTERSTITIAL_OBJECT,
            InterstitialAd::class.java,
            adNetworkParams.adView,
            getAdMobInterstitialConfig()?.getGenericConfig()?.md ?: 0,
        )
    }

    private fun getAdMobInterstitialConfig() =
        AdConfigManager.getInstance()
            .getAdapter(AdSdk.ADMOB, AdFormat.INTERSTITIAL) as? AdMobInterstitialConfig

    private fun findIronSourceInterstitial(): Any? {
        // Once globalExtras has been filled below, a cached entry for this ad unit returns at once
        // and the reflective walk is skipped.
        globalExtras?.get(adNetworkParams.mediatorExtraData.adUnitId)?.let {
            return it
        }

        // Each step of the walk returns null when a field or an entry is missing, so a failure
        // anywhere in it yields null rather than the ad view.
        val mAdapterWrapper = adNetworkParams.adView?.let {
            ReflectionUtils.findReflectResult(
                it,
                containsClass = "AdMob",
                depth = 4
            )
        } ?: return null

        val mAdUnitAdapters = ReflectionHelper.getFieldValue(
            mAdapterWrapper.`object`, "mAdUnitAdapters",
            Map::class.java
        ) ?: return null

        val mInterstitialAdapter =
            mAdUnitAdapters[IronSource.AD_UNIT.INTERSTITIAL] ?: return null

        val mAdUnitIdToAd =
            ReflectionHelper.findFieldValueInAncestors(mInterstitialAdapter, "mAdUnitIdToAd", 2, Map::class.java) ?: return null

        // Caches the whole unit-id map for later lookups.
        globalExtras = mAdUnitIdToAd as? Map<String, Any>

        // An id missing from the map falls back to the ad view, unlike the null returned by the
        // earlier steps.
        return mAdUnitIdToAd[adNetworkParams.mediatorExtraData.adUnitId] ?: adNetworkParams.adView
    }
}
