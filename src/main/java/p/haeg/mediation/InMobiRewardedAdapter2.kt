/*
 * Resolves the InMobiInterstitial behind an InMobi rewarded ad, choosing the route by mediator.
 * MESON, MAX, ADMOST and GRAVITE take one reflective step from the ad view, ADMOB and GAM take two
 * steps through an InterstitialAdEventListener, and every other mediator uses the ad view
 * unchanged. Both lookups read their md values from the INMOBI rewarded config and return null
 * when the classes they need are missing.
 */
package p.haeg.mediation

import com.appharbr.sdk.engine.AdSdk
import com.appharbr.sdk.engine.adformat.AdFormat
import com.inmobi.ads.InMobiInterstitial
import com.inmobi.ads.listeners.InterstitialAdEventListener

class InMobiRewardedAdapter2(override val adNetworkParams: AdNetworkParams) : AdapterBase2() {

    override fun createAdObject(): Any? {
        val finalObject = when (adNetworkParams.mediatorExtraData.mediatorSdk) {
            AdSdk.MESON, AdSdk.MAX, AdSdk.ADMOST, AdSdk.GRAVITE -> {
                createRewardedObject()
            }

            AdSdk.ADMOB, AdSdk.GAM -> {
                createInterstitialObject()
            }

            else -> {
                adNetworkParams.adView
            }
        }

        return finalObject
    }

    override fun createListener(): InMobiAdListenerBase = InMobiAdListenerBase(adNetworkParams)

    override fun createHelper(): Nothing? = null

    /**
     * Uses as?, so a missing or differently typed entry yields null instead of throwing.
     */
    fun getRewardedConfig() =
        AdConfigManager.getInstance()
            .getAdapter(AdSdk.INMOBI, AdFormat.REWARDED) as? AdapterConfig

    fun createRewardedObject() = when {
        AdUtils.isClassPresentCached("com.inmobi.ads.InMobiInterstitial") -> {
            // An ad view that already is an InMobiInterstitial is returned as is. Otherwise its
            // fields are searched, with md 0 when the config or primaryDetails is absent.
            when (adNetworkParams.adView) {
                is InMobiInterstitial -> adNetworkParams.adView
                else -> {
                    ReflectionUtils.findFieldForType(
                        AdObjectType.INMOBI_REWARDED_OBJECT,
                        InMobiInterstitial::class.java,
                        adNetworkParams.adView,
                        getRewardedConfig()?.primaryDetails?.md ?: 0
                    )
                }
            }
        }

        else -> null
    }

    fun createInterstitialObject() = when {
        (AdUtils.isClassPresentCached("com.inmobi.ads.listeners.InterstitialAdEventListener")
                && AdUtils.isClassPresentCached("com.inmobi.ads.InMobiInterstitial")) -> {
            when (adNetworkParams.adView) {
                is InMobiInterstitial -> adNetworkParams.adView
                else -> {
                    // Unlike createRewardedObject, a null config ends this path with null instead
                    // of searching with md 0.
                    val config = getRewardedConfig()
                    if (config != null) {
                        // First hop: find the listener held by the ad view, located with
                        // secondaryDetails.md.
                        val interstitialEventListener = ReflectionUtils.findFieldForType(
                            AdObjectType.INMOBI_REWARDED_MIDDLE_OBJECT,
                            InterstitialAdEventListener::class.java,
                            adNetworkParams.adView,
                            config.secondaryDetails?.md ?: 0
                        )

                        // Second hop: find the interstitial held by that listener, located with
                        // primaryDetails.md.
                        ReflectionUtils.findFieldForType(
                            AdObjectType.INMOBI_INTERSTITIAL_OBJECT,
                            InMobiInterstitial::class.java,
                            interstitialEventListener,
                            config.primaryDetails?.md ?: 0
                        )
                    } else {
                        null
                    }
                }
            }
        }

        else -> null
    }
}
