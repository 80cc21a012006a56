/*
 * Sits between Pangle's rewarded-ad loading and the host's load listener. loadAdObject gives
 * Pangle a proxy listener. When an ad loads, the proxy keeps the ad weakly, attaches its own
 * interaction listener and builds the ad's MediatorExtraData. It then creates a
 * PangleRewardedAdapter in scope and tells it of the load, and only after that passes the ad to
 * the host's listener on the main thread. Show, dismiss and click events go to that adapter;
 * reward events are ignored.
 */
package p.haeg.mediation

import com.appharbr.sdk.engine.AdSdk
import com.appharbr.sdk.engine.adformat.AdFormat
import com.bytedance.sdk.openadsdk.api.reward.PAGRewardItem
import com.bytedance.sdk.openadsdk.api.reward.PAGRewardedAd
import com.bytedance.sdk.openadsdk.api.reward.PAGRewardedAdInteractionListener
import com.bytedance.sdk.openadsdk.api.reward.PAGRewardedAdLoadListener
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import java.lang.ref.WeakReference

class PangleRewardedHandler(mediationParams: MediationParams) : BaseAdHolder<PAGRewardedAd?>(mediationParams) {
    /**
     * The listener in MediationParams must be a PAGRewardedAdLoadListener; any other type throws
     * ClassCastException at construction.
     */
    var loadListener: PAGRewardedAdLoadListener = mediationParams.adListener as PAGRewardedAdLoadListener

    init {
        resetState()
    }

    override fun startInternal() = Unit

    override fun stopInternal() = Unit

    override fun loadAdObject(): PAGRewardedAdLoadListener = loadListenerProxy

    private val loadListenerProxy = object : PAGRewardedAdLoadListener {
        override fun onAdLoaded(ad: PAGRewardedAd) {
            reset()
            // This must be set before createAdInfo runs, because createAdInfo reads the tag id
            // through adReference and not from its ad argument.
            adReference = WeakReference(ad)
            ad.setAdInteractionListener(interactionListener)

            val extraData = createAdInfo(ad, null, null).apply { adNetworkSdk = AdSdk.PANGLE }
            extraData.adUnitId = extraData.placement

            scope?.launch {
                adNetworkHandler = PangleRewardedAdapter(AdNetworkParams(eventReporter, extraData, ad, eventBus, listener))
                adNetworkHandler?.onAdLoaded(ad)
                withContext(Dispatchers.Main) { loadListener.onAdLoaded(ad) }
            }
        }

        override fun onError(code: Int, message: String) = loadListener.onError(code, message)
    }

    val interactionListener = object : PAGRewardedAdInteractionListener {
        override fun onAdShowed() {
            eventReporter.markReleased()
            adNetworkHandler?.onAdPrepared(adReference?.get())
        }

        override fun onUserEarnedRewardFail(p0: Int, p1: String?) = Unit
        override fun onUserEarnedReward(p0: PAGRewardItem?) = Unit
        override fun onAdDismissed() = adNetworkHandler?.onAdClosed() ?: Unit

        override fun onAdClicked() = adNetworkHandler?.onAdClicked() ?: Unit
    }

    /**
     * The placement is the "tag_id" entry of the held ad's mediaExtraInfo; it is null when the
     * entry is missing or not a String.
     */
    override fun createAdInfo(ad: PAGRewardedAd?, adUnitId: String?, requestConfig: Any?) = MediatorExtraData(
        AdSdk.PANGLE,
        ad ?: Any(),
        AdFormat.REWARDED,
        (adReference?.get() as? PAGRewardedAd)?.mediaExtraInfo?.get("tag_id") as? String
    )
}
