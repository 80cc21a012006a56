/*
 * Turns GAM rewarded load results into the Prebid listener callbacks of PrebidRewardedAdapter,
 * naming the Prebid RewardedAdUnit as the loaded or failed ad.
 */
package p.haeg.mediation

import com.google.android.gms.ads.LoadAdError
import com.google.android.gms.ads.rewarded.RewardedAd
import com.google.android.gms.ads.rewarded.RewardedAdLoadCallback
import org.prebid.mobile.api.exceptions.AdException
import org.prebid.mobile.api.rendering.RewardedAdUnit

class GamRewardedLoadCallback(
    private val adapter: PrebidRewardedAdapter,
    private val unit: RewardedAdUnit
) : RewardedAdLoadCallback() {

    override fun onAdLoaded(gamAd: RewardedAd) {
        // The loaded GAM RewardedAd itself is not passed on; only the Prebid unit is.
        adapter.externalListener?.onAdLoaded(unit)
    }

    override fun onAdFailedToLoad(gamError: LoadAdError) {
        adapter.externalListener?.onAdFailed(unit, AdException("SDK internal error", gamError.message))
    }
}
