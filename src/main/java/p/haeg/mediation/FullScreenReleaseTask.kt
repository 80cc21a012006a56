/*
 * Runs once the events pending at a GAM rewarded interstitial's dismissal are done: tells the
 * app's own full-screen callback on the main thread, then drops the ad and the callback set on it,
 * as the GAM rewarded holder does.
 */
package p.haeg.mediation

class FullScreenReleaseTask(
    private val adapter: GamRewardedInterstitialAdapter2,
    private val callback: GamRewardedInterstitialAdapter2.FullScreenCallback,
) : () -> Unit {

    override fun invoke() {
        AdUtils.postToMainThread {
            adapter.fullScreenContentCallback?.let {
                it.onAdDismissedFullScreenContent()
                adapter.onPrepare()
            }
        }
        callback.clearAd()
    }
}
