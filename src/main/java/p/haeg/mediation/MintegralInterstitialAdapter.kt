/*
 * Finds the Mintegral interstitial object for the mediator serving it, so the base adapter can
 * monitor it. createAdObject chooses a lookup by mediator SDK. Most lookups are reflection
 * searches of the ad view for a Mintegral handler or adapter class, each guarded by a cached
 * class-presence check. The ironSource path digs through the Mintegral adapter's handler maps and
 * stores what it finds in the shared globalExtras, keyed by placement id, for reuse on later
 * calls. No helper is created.
 */
package p.haeg.mediation

import com.appharbr.sdk.engine.AdSdk
import com.appharbr.sdk.engine.adformat.AdFormat
import com.google.ads.mediation.mintegral.mediation.MintegralInterstitialAd
import com.ironsource.mediationsdk.AbstractAdapter
import com.mbrg.adapter.custom.interstitialvideoanativedapter.MBridgeCustomAdapterInterstitialVideoNative
import com.mbridge.msdk.interstitialvideo.out.MBBidInterstitialVideoHandler
import com.mbridge.msdk.interstitialvideo.out.MBInterstitialVideoHandler

class MintegralInterstitialAdapter(override val adNetworkParams: AdNetworkParams) :
    AdapterBase2() {

    override fun createHelper(): Nothing? {
        return null
    }

    override fun createAdObject(): Any? {
        adNetworkParams.mediatorExtraData.let {
            // For example, MAX leads to the MBInterstitialVideoHandler search, MESON to the
            // bid-handler class search, and GAM to the AdMob adapter objects. Any mediator not
            // listed returns the ad view itself.
            return when (it.mediatorSdk) {
                AdSdk.GRAVITE, AdSdk.MAX, AdSdk.ADMOST -> getMintegralInterstitialHandler()

                AdSdk.MESON -> getMintegralBidHandler()
                AdSdk.ADMOB, AdSdk.GAM -> getMintegralAdmobObject()
                AdSdk.IRONSOURCE -> getIronSourceObject()
                else -> adNetworkParams.adView
            }
        }
    }

    /**
     * A handler already cached in globalExtras under this placement id is returned first.
     * Otherwise, when the bid handler class exists and an ad view is present, the object named
     * "Mintegral" is found and its interstitial placement map is read. An empty or missing map
     * falls back to the rewarded-video smash listener map. If the named object is not found, the
     * result is null rather than the ad view.
     */
    fun getIronSourceObject(): Any? {
        // Entries are only stored under a non-null placement id, so a null id never matches here.
        AdapterBase2.globalExtras?.let { adObject ->
            adObject[adNetworkParams.mediatorExtraData.placementId]?.let {
                return it
            }
        }
            // When the bid handler class is absent, the whole search is skipped and the ad view is
            // returned below.
            if (AdUtils.isClassPresentCached("com.mbridge.msdk.interstitialvideo.out.MBBidInterstitialVideoHandler")) {
                adNetworkParams.adView?.let {
                    return ReflectionUtils.findObjectByName(
                        it, "Mintegral",
                        4
                    )
                        ?.let { adapter ->
                        ReflectionHelper.findFieldValueInAncestors(
                            adapter.getObject(),
                            "mInterstitialPlacementIdToHandler",
                            4,
                            Map::class.java
                        )
                            ?.let { adHandler ->
                                return (adHandler.ifEmpty { null }
                                    ?.let { cacheAndGetAd(it) }
                                    ?: getSmashListenerObject(adapter))

                            } ?: getSmashListenerObject(adapter)
                    }
                }
            }
        return adNetworkParams.adView
    }

    /**
     * Reads the rewarded-video placement-to-listener map from the adapter or its ancestors. When
     * found, the map goes to cacheAndGetAd, which may yield the ad view; when not found, the
     * result is null.
     */
    fun getSmashListenerObject(adapter: ReflectionResult<Any>): Any? {
        ReflectionHelper.findFieldValueInAncestors(
            adapter.getObject(),
            "mRewardedVideoPlacementIdToSmashListener",
            0,
            Map::class.java
        )?.let {
            return cacheAndGetAd(it)
        }
        return null
    }

    /**
     * Searches the ad view for the interstitial handler using the md from Mintegral's interstitial
     * config. The cast throws if that config is of another type.
     */
    fun getMintegralInterstitialHandler(): Any? {
        if (AdUtils.isClassPresentCached("com.mbridge.msdk.interstitialvideo.out.MBInterstitialVideoHandler")) {
            return (AdConfigManager.instance.getAdapter(AdSdk.MINTEGRAL, AdFormat.INTERSTITIAL)
                    as InterstitialConfig).let {
                ReflectionUtils.findObject(
                    AdObjectType.MINTEGRAL_INTERSTITIAL_VIDEO_HANDLER,
                    MBInterstitialVideoHandler::class.java,
                    adNetworkParams.adView,
                    it.maxAdViewConfig.md
                )
            }
        } else return null
    }

    /**
     * Finds the bid handler by its class in the ad view, or returns null when that class is not on
     * the classpath.
     */
    fun getMintegralBidHandler(): Any? {
        if (AdUtils.isClassPresentCached("com.mbridge.msdk.interstitialvideo.out.MBBidInterstitialVideoHandler")) {
            return ReflectionUtils.findObjectByClass(
                MBBidInterstitialVideoHandler::class.java,
                adNetworkParams.adView,
                3
            )
        } else return null
    }

    /**
     * The custom native adapter class is checked first, so when both classes are present, only
     * that one is searched for. Each search uses its own depth argument.
     */
    fun getMintegralAdmobObject(): Any? {
        when {
            AdUtils.isClassPresentCached("com.mbrg.adapter.custom.interstitialvideoanativedapter.MBridgeCustomAdapterInterstitialVideoNative") -> {
                return ReflectionUtils.findObject(
                    AdObjectType.MINTEGRAL_ADMOB_INTERSTITIAL_OBJECT,
                    MBridgeCustomAdapterInterstitialVideoNative::class.java,
                    adNetworkParams.adView,
                    6
                )
            }
            AdUtils.isClassPresentCached("com.google.ads.mediation.mintegral.mediation.MintegralInterstitialAd") -> {
                return ReflectionUtils.findObject(
                    AdObjectType.MINTEGRAL_ADMOB_INTERSTITIAL_OBJECT,
                    MintegralInterstitialAd::class.java,
                    adNetworkParams.adView,
                    9
                )
            }
            else -> {
                return null
            }
        }
    }

    // Caches the first handler under the placement id; without a placement id the ad view is used instead.
    fun cacheAndGetAd(adHandler: Map<*, *>): Any? {
        // globalExtras is replaced by a one-entry map, so only the latest placement stays cached:
        // caching p2 after p1 drops p1. An empty map or a null first value also yields the ad
        // view.
        return adHandler.values.firstOrNull()?.let { adHandlerResult ->
            adNetworkParams.mediatorExtraData.placementId?.let {
                AdapterBase2.globalExtras = mutableMapOf(it to adHandlerResult)
                adHandlerResult
            }
        } ?: adNetworkParams.adView
    }

    override fun createListener(): MintegralAdapterObject {
        return MintegralAdapterObject(adNetworkParams)
    }
}
