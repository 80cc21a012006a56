/*
 * Wraps adView weakly in a rewarded VungleAdData and stores that on the params as adObject. It
 * then returns VungleRewardedAdNetwork when isVideo() is true and the MRAID network otherwise.
 */
package p.haeg.mediation

import com.appharbr.sdk.engine.adformat.AdFormat
import java.lang.ref.WeakReference

class RewardedAdapterFactory {

    fun createAdapter(adNetworkParams: AdNetworkParams): AdAdapterListener {
        val ad = VungleAdData(AdFormat.REWARDED).apply {
            setRef(WeakReference(adNetworkParams.adView))
        }.also {
            adNetworkParams.adObject = it
        }

        return when {
            ad.isVideo() -> VungleRewardedAdNetwork(adNetworkParams)
            else -> VungleRewardedMraidAdNetwork(adNetworkParams)
        }
    }
}
