/*
 * Chooses how to obtain the Mintegral rewarded ad object from the mediator in use. AdMob and GAM
 * go through whichever Mintegral AdMob adapter class is present. MAX, AdMost and Gravite use
 * MBBidRewardVideoHandler with a configured md. Meson uses the same handler with a fixed argument.
 * Any other mediator gets adNetworkParams.adView as is. Each loader returns null when its classes
 * are missing, and listening is handled by MintegralRewardedAdapter2.
 */
package p.haeg.mediation

import p.haeg.mediation.AdUtils.isClassPresentCached
import android.app.Activity
import android.app.Application
import com.appharbr.sdk.engine.AdSdk
import com.appharbr.sdk.engine.adformat.AdFormat
import com.google.ads.mediation.mintegral.mediation.MintegralRewardedAd
import com.mbrg.adapter.custom.rewardbetaadapter.AdmobNewRewardVideoAdapter
import com.mbridge.msdk.out.MBBidRewardVideoHandler

class MintegralRewardedAdapter(override val adNetworkParams: AdNetworkParams) :
    AdapterBase2() {

    override fun createAdObject(): Any? {
        return when (adNetworkParams.mediatorExtraData.mediatorSdk) {
            AdSdk.ADMOB, AdSdk.GAM -> {
                loadAdmobRewardedObject()
            }

            AdSdk.MAX, AdSdk.ADMOST, AdSdk.GRAVITE -> {
                loadMaxRewardedObject()
            }

            AdSdk.MESON -> {
                loadMesonRewardedObject()
            }

            else -> {
                // Unlisted mediators skip reflection and hand back the raw adView.
                adNetworkParams.adView
            }
        }
    }

    override fun createListener(): MintegralRewardedAdapter2 {
        return MintegralRewardedAdapter2(adNetworkParams)
    }

    fun loadAdmobRewardedObject(): Any? {
        return when {
            // The first class found wins. Both branches tag the result
            // MINTEGRAL_ADMOB_REWARDED_OBJECT and pass the same numeric argument, so only the
            // class searched for differs.
            isClassPresentCached("com.mbrg.adapter.custom.rewardbetaadapter.AdmobNewRewardVideoAdapter") -> {
                ReflectionUtils.createObject(
                    AdObjectType.MINTEGRAL_ADMOB_REWARDED_OBJECT,
                    AdmobNewRewardVideoAdapter::class.java,
                    adNetworkParams.adView,
                    9
                )
            }

            isClassPresentCached("com.google.ads.mediation.mintegral.mediation.MintegralRewardedAd") -> {
                ReflectionUtils.createObject(
                    AdObjectType.MINTEGRAL_ADMOB_REWARDED_OBJECT,
                    MintegralRewardedAd::class.java,
                    adNetworkParams.adView,
                    9
                )
            }

            else -> {
                // Neither adapter class is loaded, so there is no object to inspect.
                null
            }
        }
    }

    fun loadMaxRewardedObject(): Any? {
        return when {
            isClassPresentCached("com.mbridge.msdk.out.MBBidRewardVideoHandler") -> {
                // The cast throws ClassCastException unless the Mintegral rewarded adapter config
                // is a MintegralRewardedConfig. Its defaultDetails.md steers the reflective
                // search.
                val rewardedConfig = AdConfigManager.getInstance()
                    .getAdapter(AdSdk.MINTEGRAL, AdFormat.REWARDED) as MintegralRewardedConfig
                ReflectionUtils.createObject(
                    AdObjectType.MINTEGRAL_MAX_REWARDED_OBJECT,
                    MBBidRewardVideoHandler::class.java,
                    adNetworkParams.adView,
                    rewardedConfig.defaultDetails.md
                )
            }

            else -> {
                null
            }
        }
    }

    fun loadMesonRewardedObject(): Any? {
        return when {
            isClassPresentCached("com.mbridge.msdk.out.MBBidRewardVideoHandler") -> {
                // Unlike the other loaders, this uses the createObject overload without an
                // AdObjectType and gives a literal argument instead of config details.
                ReflectionUtils.createObject(
                    MBBidRewardVideoHandler::class.java, adNetworkParams.adView, 3
                )
            }

            else -> {
                null
            }
        }
    }

    override fun createHelper(): Nothing? {
        return null
    }
}
