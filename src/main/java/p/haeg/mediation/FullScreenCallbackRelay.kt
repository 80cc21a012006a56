/*
 * Relays AdMob full-screen events to the adapter's network handler and to the app's own callback,
 * then moves the adapter's lifecycle on. When the ad shows, it calls onExpire. A show failure
 * clears the ad and calls onShow. A dismissal clears the ad and calls onPrepare once the event bus
 * completes.
 */
package p.haeg.mediation

import com.google.android.gms.ads.AdError
import com.google.android.gms.ads.FullScreenContentCallback

internal class FullScreenCallbackRelay(private val adapter: RewardedInterstitialAdapter) :
    FullScreenContentCallback() {

    override fun onAdClicked() {
        super.onAdClicked()
        adapter.adNetworkHandler?.onAdClicked()
        adapter.fullScreenCallback?.onAdClicked()
    }

    override fun onAdDismissedFullScreenContent() {
        super.onAdDismissedFullScreenContent()
        adapter.adNetworkHandler?.onAdClosed()
        adapter.fullScreenCallback?.onAdDismissedFullScreenContent()
        // Cleanup and onPrepare run in the awaitEvents block, after both listeners have heard of
        // the dismissal.
        adapter.eventBus.awaitEvents(emptyArray<AdEvent>()) {
            clearAdReferences()
            adapter.onPrepare()
        }
    }

    override fun onAdFailedToShowFullScreenContent(adError: AdError) {
        super.onAdFailedToShowFullScreenContent(adError)
        adapter.fullScreenCallback?.onAdFailedToShowFullScreenContent(adError)
        clearAdReferences()
        adapter.onShow()
    }

    override fun onAdImpression() {
        super.onAdImpression()
        adapter.fullScreenCallback?.onAdImpression()
    }

    override fun onAdShowedFullScreenContent() {
        super.onAdShowedFullScreenContent()
        adapter.eventReporter.markReleased()
        adapter.adNetworkHandler?.onAdPrepared(adapter.adReference.get()?.rewardedInterstitialAd)
        adapter.fullScreenCallback?.onAdShowedFullScreenContent()
        adapter.onExpire()
    }

    /**
     * Detaching the relay before dropping the ad means the ad stops reporting events to this
     * adapter.
     */
    fun clearAdReferences() {
        adapter.adReference.get()?.rewardedInterstitialAd?.fullScreenContentCallback =
            null
        adapter.adReference.get()?.setRewardedInterstitialAd(
            null
        )
    }
}
