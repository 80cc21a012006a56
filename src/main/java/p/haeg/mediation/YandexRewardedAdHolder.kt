/*
 * Sits between the app and Yandex's rewarded ad loading. Yandex receives this holder's load
 * listener. On success, that listener keeps a weak reference to the ad, registers eventListener,
 * builds mediator params and creates a monitoring adapter in a coroutine. Only after that
 * coroutine completes is the app's own listener told the ad loaded, on the main thread, so
 * monitoring is in place before the app can show the ad. Clicks, dismissals and shows are
 * forwarded to adNetworkHandler, while other events are only logged. Load failures go straight to
 * the app's listener.
 */
package p.haeg.mediation

import com.appharbr.sdk.engine.AdSdk
import com.appharbr.sdk.engine.adformat.AdFormat
import com.yandex.mobile.ads.common.AdError
import com.yandex.mobile.ads.common.AdRequestError
import com.yandex.mobile.ads.common.ImpressionData
import com.yandex.mobile.ads.rewarded.Reward
import com.yandex.mobile.ads.rewarded.RewardedAd
import com.yandex.mobile.ads.rewarded.RewardedAdEventListener
import com.yandex.mobile.ads.rewarded.RewardedAdLoadListener
import java.lang.ref.WeakReference
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

class YandexRewardedAdHolder(mediationParams: MediationParams) :
    BaseAdHolder<RewardedAd>(mediationParams) {

    /**
     * Null when the app's listener is not a RewardedAdLoadListener, in which case app callbacks
     * are skipped.
     */
    var externalLoadListener: RewardedAdLoadListener?

    init {
        externalLoadListener = mediationParams.listener as? RewardedAdLoadListener
        resetState()
    }

    val loadListener: RewardedAdLoadListener = object : RewardedAdLoadListener {
        override fun onAdFailedToLoad(error: AdRequestError) {
            Logger2.logError("Yandex onAdFailedToLoad -> ${error.code} | ${error.adUnitId}")
            externalLoadListener?.onAdFailedToLoad(error)
        }

        override fun onAdLoaded(rewardedAd: RewardedAd) {
            // Clears state from any earlier ad before the new one is recorded.
            reset()
            // Held weakly, so adReference?.get() can return null once the ad is collected.
            adReference = WeakReference(rewardedAd)
            rewardedAd.setAdEventListener(eventListener)
            val adParams = createAdInfo(adReference?.get(), null, null)
            // createAdInfo has just set adUnitId from the ad's info, and it is copied into the
            // params here.
            adParams.adUnitId = adUnitId
            val adNetworkParams = createRequest(rewardedAd, adParams, "YandexMediationAdapter").apply {
                scope.launch {
                    currentMediation = AdAdapterFactory.createAdapter(this@apply)
                    // If the mediation is missing, the handler stays unset. The completion
                    // callback below still fires, so the app is still told about the load.
                    if (reportMissingMediation(currentMediation, AdFormat.REWARDED)) return@launch
                    adNetworkHandler = currentMediation?.getAdListener()
                    adNetworkHandler?.onAdLoaded(currentMediation?.adObject)
                }.invokeOnCompletion {
                    ScopeHolder.lazyScope.launch(Dispatchers.Main) {
                        externalLoadListener?.onAdLoaded(rewardedAd)
                    }
                }
            }
        }
    }


    val eventListener: RewardedAdEventListener = object : RewardedAdEventListener {
        override fun onAdClicked() {
            adNetworkHandler?.onAdClicked()
            Logger2.log("Yandex onAdClicked")
        }

        override fun onAdDismissed() {
            adNetworkHandler?.onAdClosed()
            Logger2.log("Yandex onAdDismissed")
        }

        override fun onAdFailedToShow(adError: AdError) {
            Logger2.log("Yandex onAdFailedToShow")
        }

        override fun onAdImpression(impressionData: ImpressionData?) {
            Logger2.log("Yandex onAdImpression")
        }

        override fun onAdShown() {
            // Showing is reported as onAdPrepared with the weakly held ad, which may be null.
            adNetworkHandler?.onAdPrepared(adReference?.get())
            Logger2.log("Yandex onAdShown")
        }

        override fun onRewarded(reward: Reward) {
            Logger2.log("Yandex onRewarded -> ${reward.amount} | ${reward.type}")
        }

    }


    override fun loadAdObject(): RewardedAdLoadListener? {
        // The listener given to Yandex is this holder's own, so every load result passes through
        // loadListener first.
        return loadListener.takeIf { it is RewardedAdLoadListener }
    }

    override fun startInternal() {
    }

    override fun stopInternal() {
    }

    override fun createAdInfo(
        adObject: RewardedAd?,
        unitId: String?,
        extra: Any?
    ): MediatorExtraData {
        // Overwrites the adUnitId field as a side effect. The !! throws if adObject is null.
        adUnitId = adObject?.info?.adUnitId
        return MediatorExtraData(AdSdk.YANDEX, adObject!!, AdFormat.REWARDED, adUnitId)
    }
}
