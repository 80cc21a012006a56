/*
 * Relays full-screen events of a GAM rewarded ad to the Prebid listener held by
 * PrebidRewardedAdapter, reporting the Prebid RewardedAdUnit in place of the GAM ad; nothing is
 * sent while externalListener is null.
 */
package p.haeg.mediation

import com.google.android.gms.ads.AdError
import com.google.android.gms.ads.FullScreenContentCallback
import org.prebid.mobile.api.exceptions.AdException
import org.prebid.mobile.api.rendering.RewardedAdUnit

class GamRewardedFullScreenCallback(
    private val adapter: PrebidRewardedAdapter,
    private val unit: RewardedAdUnit
) : FullScreenContentCallback() {

    override fun onAdClicked() {
        adapter.externalListener?.onAdClicked(unit)
    }

    override fun onAdDismissedFullScreenContent() {
        adapter.externalListener?.onAdClosed(unit)
    }

    override fun onAdFailedToShowFullScreenContent(gamError: AdError) {
        // A show failure is wrapped in a Prebid AdException that carries the GAM message.
        adapter.externalListener?.onAdFailed(unit, AdException("SDK internal error", gamError.message))
    }

    override fun onAdImpression() {
        // Nothing needed here.
    }

    override fun onAdShowedFullScreenContent() {
        adapter.externalListener?.onAdDisplayed(unit)
    }
}
