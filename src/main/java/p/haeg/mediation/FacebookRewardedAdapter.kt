/*
 * Picks the object to inspect for a Facebook rewarded ad by mediator. For MESON, ADMOST and
 * GRAVITE it pulls a RewardedVideoAd field out of the ad view; for every other mediator it uses
 * the ad view itself.
 */
package p.haeg.mediation

import com.appharbr.sdk.engine.AdSdk
import com.facebook.ads.RewardedVideoAd

class FacebookRewardedAdapter(override val adNetworkParams: AdNetworkParams) : AdapterBase2() {

    override fun createAdObject(): Any? {
        val finalObject = when (adNetworkParams.mediatorExtraData.mediatorSdk) {
            AdSdk.MESON, AdSdk.ADMOST, AdSdk.GRAVITE -> {
                createRewardedVideo()
            }

            else -> {
                adNetworkParams.adView
            }
        }

        return finalObject
    }

    override fun createListener(): FacebookAdHolder = FacebookAdHolder(adNetworkParams)

    override fun createHelper(): Nothing? = null

    fun createRewardedVideo(): Any? {
        // Returns null without any reflection when RewardedVideoAd can't be loaded. Otherwise the
        // lookup passes the fixed value 3 as its last argument.
        if (AdUtils.isClassPresentCached("com.facebook.ads.RewardedVideoAd")) {
            return ReflectionUtils.findField(
                RewardedVideoAd::class.java,
                adNetworkParams.adView,
                3
            )
        }

        return null
    }
}
