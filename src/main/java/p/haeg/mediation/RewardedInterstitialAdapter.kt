/*
 * Wraps an AdMob rewarded interstitial for mediation. The load callback it hands out stores the
 * loaded ad and builds MediatorExtraData and analytics for it. When a mediation is present, it
 * also attaches that mediation's listener and makes FullScreenCallbackRelay the ad's full-screen
 * callback. The app's own load and full-screen callbacks keep receiving events through forwarding.
 */
package p.haeg.mediation

import com.appharbr.sdk.engine.AdSdk
import com.appharbr.sdk.engine.adformat.AdFormat
import com.appharbr.sdk.engine.mediators.admob.rewardedinterstitial.AHAdmobRewardedInterstitialAd
import com.google.android.gms.ads.FullScreenContentCallback
import com.google.android.gms.ads.LoadAdError
import com.google.android.gms.ads.rewardedinterstitial.RewardedInterstitialAd
import com.google.android.gms.ads.rewardedinterstitial.RewardedInterstitialAdLoadCallback
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

internal class RewardedInterstitialAdapter(mediationParams: MediationParams) :
    BaseAdHolder<AHAdmobRewardedInterstitialAd>(mediationParams) {

    private val mediationParams: MediationParams = mediationParams

    private val loadCallback = object : RewardedInterstitialAdLoadCallback() {

        override fun onAdLoaded(ad: RewardedInterstitialAd) {
            super.onAdLoaded(ad)
            reset()
            adReference.get()?.setRewardedInterstitialAd(
                ad
            )

            // First adapter that served without an error, otherwise AdMob itself
            val adapterName =
                ad.responseInfo.adapterResponses.firstOrNull { it.adError == null && !it.adapterClassName.isNullOrEmpty() }?.adapterClassName
                    ?: AdSdk.ADMOB.getName()

            scope.launch {
                val adInfo = createAdInfo(adReference.get()!!, null, null)
                AdAnalytics.applyMediationCredentials(
                    ad.responseInfo,
                    adInfo
                )
                AdAnalytics.applyBiddingWin(ad, adInfo, adapterName)
                val adapterCallback = mediationParams.adListener as? RewardedInterstitialAdLoadCallback
                loadWithRetry(
                    ad,
                    adInfo,
                    adapterName
                )
                // Without a mediation the app still gets onAdLoaded, but no handler is set here
                // and no relay is installed.
                if (reportMissingMediation(currentMediation, AdFormat.REWARDED_INTERSTITIAL)) {
                    withContext(Dispatchers.Main) { adapterCallback?.onAdLoaded(ad) }
                    return@launch
                }
                adNetworkHandler = currentMediation?.getAdListener()
                adNetworkHandler?.onAdLoaded(currentMediation?.adObject)
                // Order matters: the ad's callback is read after the app's onAdLoaded, where the
                // app may set one, and before startInternal replaces it with the relay, so the
                // relay forwards to the app's callback rather than to itself.
                withContext(Dispatchers.Main) {
                    adapterCallback?.onAdLoaded(ad)
                    onClose()
                    fullScreenCallback = ad.fullScreenContentCallback
                    startInternal()
                }
            }
        }

        override fun onAdFailedToLoad(loadAdError: LoadAdError) {
            super.onAdFailedToLoad(loadAdError)
            (mediationParams.listener as? RewardedInterstitialAdLoadCallback)?.onAdFailedToLoad(loadAdError)
        }
    }

    private val fullScreenRelay = FullScreenCallbackRelay(this)
    var fullScreenCallback: FullScreenContentCallback? = null

    override fun startInternal() {
        // The relay is attached only once a mediation listener exists; otherwise the ad keeps
        // whatever callback it already has.
        if (adNetworkHandler != null) {
            adReference.get()?.rewardedInterstitialAd?.fullScreenContentCallback =
                fullScreenRelay
        }
    }

    override fun stopInternal() {
    }

    override fun loadAdObject() = getAdObject()

    override fun getAdObject(): RewardedInterstitialAdLoadCallback {
        return loadCallback
    }

    override fun createAdInfo(
        view: AHAdmobRewardedInterstitialAd,
        placementId: String?,
        extras: Any?
    ): MediatorExtraData {
        val rewardedInterstitialAd = view.rewardedInterstitialAd
        // Records the unit id on the adapter as a side effect; placementId and extras are ignored.
        adUnitId = rewardedInterstitialAd?.adUnitId
        return MediatorExtraData(
            AdSdk.ADMOB,
            rewardedInterstitialAd!!,
            AdFormat.REWARDED_INTERSTITIAL,
            rewardedInterstitialAd.adUnitId
        )
    }

    override fun destroy() {
        // Drops the app's full-screen callback so the relay has nowhere to forward after destroy.
        fullScreenCallback = null
        super.destroy()
    }
}
