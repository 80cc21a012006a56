/*
 * Wraps a Google Ad Manager rewarded interstitial load so its load and full-screen events also
 * reach a mediation listener. When an ad loads, the load callback stores it in the held reference
 * and works out which adapter served it. It then builds extra data and applies analytics on the
 * holder's coroutine scope, and passes onAdLoaded to the publisher's callback on the main thread.
 * If a current mediation is available, the ad's existing full-screen callback is saved and
 * FullScreenCallback is installed in its place. FullScreenCallback then relays each event to both
 * the saved callback and the mediation listener.
 */
package p.haeg.mediation

import com.appharbr.sdk.engine.AdSdk
import com.appharbr.sdk.engine.adformat.AdFormat
import com.appharbr.sdk.engine.mediators.gam.rewardedinterstitial.AHGAMRewardedInterstitialAd
import com.google.android.gms.ads.AdError
import com.google.android.gms.ads.FullScreenContentCallback
import com.google.android.gms.ads.LoadAdError
import com.google.android.gms.ads.rewardedinterstitial.RewardedInterstitialAd
import com.google.android.gms.ads.rewardedinterstitial.RewardedInterstitialAdLoadCallback
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

class GamRewardedInterstitialAdapter2(mediationParams: MediationParams) :
    BaseAdHolder<AHGAMRewardedInterstitialAd>(mediationParams) {

    var fullScreenContentCallback: FullScreenContentCallback? = null
    private val mediationParams: MediationParams = mediationParams

    override fun getAdObject(): RewardedInterstitialAdLoadCallback = loadAdObject()

    override fun loadAdObject(): RewardedInterstitialAdLoadCallback = loadCallback

    /**
     * A single callback instance is returned by both getAdObject and loadAdObject, so every load
     * through this holder runs the same handling.
     */
    private val loadCallback = object : RewardedInterstitialAdLoadCallback() {
        override fun onAdLoaded(ad: RewardedInterstitialAd) {
            super.onAdLoaded(ad)
            reset()
            adReference.get()?.setRewardedInterstitialAd(ad)

            // The first adapter response with no error and a non-empty class name supplies the
            // name. For example, if the first response failed and the second came from adapter X,
            // the name is X's class name; if none qualify, GAM's own name is used.
            val people = ad.responseInfo.adapterResponses
                .firstOrNull { it.adError == null && !it.adapterClassName.isNullOrEmpty() }
                ?.let { it.adapterClassName }

            val name = people ?: AdSdk.GAM.getName()

            scope.launch {
                // This relies on the ad set into adReference above; the !! throws if the reference
                // is empty by the time the coroutine runs.
                val extraData = createAdInfo(adReference.get()!!, null, null)
                AdAnalytics.applyMediationCredentials(ad.responseInfo, extraData)
                AdAnalytics.applyBiddingWin(ad, extraData, name)
                val callback = mediationParams.adListener as? RewardedInterstitialAdLoadCallback
                loadWithRetry(ad, extraData, name)
                // When reportMissingMediation returns true, only the publisher's load callback
                // runs, and no full-screen callback is installed.
                if (reportMissingMediation(currentMediation, AdFormat.REWARDED_INTERSTITIAL)) {
                    withContext(Dispatchers.Main) { callback?.onAdLoaded(ad) }
                    return@launch
                }
                adNetworkHandler = currentMediation?.getAdListener()
                adNetworkHandler?.onAdLoaded(currentMediation?.adObject)
                // The order matters: the publisher's onAdLoaded runs first, so a callback it sets
                // on the ad is the one saved. startInternal comes last; if it ran earlier, the
                // saved value would be fullScreenListener itself and relayed events would loop
                // back into it.
                withContext(Dispatchers.Main) {
                    callback?.onAdLoaded(ad)
                    onClose()
                    fullScreenContentCallback = ad.fullScreenContentCallback
                    startInternal()
                }
            }
        }

        override fun onAdFailedToLoad(loadAdError: LoadAdError) {
            super.onAdFailedToLoad(loadAdError)
            // Failures are only forwarded to the publisher's callback; no reset or analytics
            // happen on this path.
            val gamRearded = mediationParams.adListener as? RewardedInterstitialAdLoadCallback

            gamRearded?.onAdFailedToLoad(loadAdError)
        }
    }

    inner class FullScreenCallback : FullScreenContentCallback() {
        override fun onAdClicked() {
            super.onAdClicked()
            fullScreenContentCallback?.onAdClicked()
        }

        /**
         * Dismissal notifies adNetworkHandler and then hands this holder and this callback to a
         * FullScreenReleaseTask on the event bus, with an empty event array.
         */
        override fun onAdDismissedFullScreenContent() {
            super.onAdDismissedFullScreenContent()
            adNetworkHandler?.onAdClosed()
            eventBus.awaitEvents(
                arrayOf(),
                FullScreenReleaseTask(this@GamRewardedInterstitialAdapter2, this)
            )
        }

        /**
         * After relaying the failure, the ad is detached from this callback and dropped from the
         * reference before onShow.
         */
        override fun onAdFailedToShowFullScreenContent(adError: AdError) {
            super.onAdFailedToShowFullScreenContent(adError)
            fullScreenContentCallback?.onAdFailedToShowFullScreenContent(adError)
            clearAd()
            onShow()
        }

        override fun onAdImpression() {
            super.onAdImpression()
            fullScreenContentCallback?.onAdImpression()
        }

        /**
         * The reporter is marked released before the stored ad is passed to adNetworkHandler and
         * the saved callback is told.
         */
        override fun onAdShowedFullScreenContent() {
            super.onAdShowedFullScreenContent()
            eventReporter.markReleased()
            adNetworkHandler?.onAdPrepared(adReference.get()?.rewardedInterstitialAd)
            fullScreenContentCallback?.onAdShowedFullScreenContent()
            onExpire()
        }

        fun clearAd() {
            adReference.get()?.rewardedInterstitialAd?.fullScreenContentCallback =
                null
            adReference.get()?.setRewardedInterstitialAd(null)
        }
    }

    /**
     * The listener is installed only once onAdLoaded's mediation branch has assigned
     * adNetworkHandler; otherwise the ad keeps its own callback.
     */
    override fun startInternal() {
        if (adNetworkHandler != null) {
            val rewardedInterstitialAd =
                adReference.get()?.rewardedInterstitialAd
            rewardedInterstitialAd?.fullScreenContentCallback = fullScreenListener
        }
    }

    /**
     * One instance serves every ad this holder loads.
     */
    private val fullScreenListener = FullScreenCallback()
    override fun stopInternal() {

    }

    /**
     * The name and extra arguments are ignored. adUnitId is updated as a side effect, and ad!!
     * throws when the view holds no ad.
     */
    override fun createAdInfo(view: AHGAMRewardedInterstitialAd, name: String?, extra: Any?): MediatorExtraData {
        val ad = view.rewardedInterstitialAd
        adUnitId = ad?.adUnitId
        return MediatorExtraData(
            AdSdk.GAM,
            ad!!,
            AdFormat.REWARDED_INTERSTITIAL,
            ad.adUnitId
        )
    }

    /**
     * The saved publisher callback is dropped before the base holder is torn down.
     */
    override fun destroy() {
        fullScreenContentCallback = null
        super.destroy()
    }

}
