/*
 * Intercepts myTarget rewarded-ad callbacks. loadAdObject hands out adListener as the listener to
 * install. Each callback first informs the network handler, when one exists, and then forwards to
 * the delegate captured in stopInternal. The handler is only built after onLoad, so click, dismiss
 * and display events reach it only once a load has finished.
 */
package p.haeg.mediation

import com.appharbr.sdk.engine.AdSdk
import com.appharbr.sdk.engine.adformat.AdFormat
import com.my.target.ads.Reward
import com.my.target.ads.RewardedAd
import com.my.target.ads.RewardedAd.RewardedAdListener
import com.my.target.common.models.IAdLoadingError
import java.lang.ref.WeakReference
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

internal class MyTargetRewardedAdapter(private val mediationParams: MediationParams) : BaseAdHolder<RewardedAd>(mediationParams) {

    private var delegateListener: RewardedAdListener? = null

    init {
        resetState()
    }

    override fun startInternal() = Unit

    override fun stopInternal() {
        val callback = mediationParams.listener
        // Prefers the mediation listener when it implements RewardedAdListener; otherwise it keeps
        // the listener the referenced ad already had. It is null if neither exists.
        delegateListener = (callback as? RewardedAdListener) ?: adReference.get()?.listener
    }

    override fun loadAdObject(): Any = adListener

    private val adListener: RewardedAdListener = object : RewardedAdListener {
        override fun onClick(ad: RewardedAd) {
            adNetworkHandler?.onAdClicked()
            delegateListener?.onClick(ad)
        }

        override fun onDismiss(ad: RewardedAd) {
            adNetworkHandler?.onAdClosed()
            // Closed is reported before completed, and both come before the delegate hears of the
            // dismissal.
            adNetworkHandler?.onAdCompleted()
            delegateListener?.onDismiss(ad)
        }

        override fun onDisplay(ad: RewardedAd) {
            eventReporter.markReleased()
            adNetworkHandler?.onAdPrepared(adReference.get())
            delegateListener?.onDisplay(ad)
        }

        override fun onLoad(ad: RewardedAd) {
            reset()

            adReference = WeakReference(ad)

            val extraData = createAdInfo(ad, null, null)
            extraData.adNetworkSdk = AdSdk.MYTARGET
            extraData.adUnitId = adUnitId

            // The handler is created and told about the load before the delegate's onLoad is
            // posted to the main thread, so it exists when the app reacts. With no scope, neither
            // happens and the delegate never sees onLoad.
            scope?.launch {
                val params = createRequest(ad, extraData, "MyTargetMediationAdapter")
                adNetworkHandler = MyTargetRewardedAd(params)
                adNetworkHandler?.onAdLoaded(ad)

                withContext(Dispatchers.Main) {
                    delegateListener?.onLoad(ad)
                }
            }
        }

        override fun onNoAd(error: IAdLoadingError, ad: RewardedAd) {
            delegateListener?.onNoAd(error, ad)
        }

        override fun onReward(reward: Reward, ad: RewardedAd) {
            delegateListener?.onReward(reward, ad)
        }
    }

    private fun getAdSourceName(ad: RewardedAd?): String {
        return ad?.adSource ?: ""
    }

    override fun createAdInfo(view: RewardedAd, placement: String?, payload: Any?): MediatorExtraData {
        // Side effect: stores the ad source, or an empty string when there is none, as adUnitId.
        adUnitId = getAdSourceName(view)
        return MediatorExtraData(
            AdSdk.MYTARGET,
            view,
            AdFormat.REWARDED,
            adUnitId,
        )
    }
}
