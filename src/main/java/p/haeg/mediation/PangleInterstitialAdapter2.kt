/*
 * Wraps Pangle interstitial loading by giving Pangle an internal load listener in place of the
 * publisher's. On success it keeps a weak reference to the ad, hooks the ad's interaction
 * listener, and builds a PangleInterstitialAdapter as adNetworkHandler before telling the
 * publisher. Show, click and dismiss events are then passed to that handler. Load errors go
 * straight to the publisher.
 */
package p.haeg.mediation

import com.appharbr.sdk.engine.AdSdk
import com.appharbr.sdk.engine.adformat.AdFormat
import com.bytedance.sdk.openadsdk.api.interstitial.PAGInterstitialAd
import com.bytedance.sdk.openadsdk.api.interstitial.PAGInterstitialAdInteractionListener
import com.bytedance.sdk.openadsdk.api.interstitial.PAGInterstitialAdLoadListener
import java.lang.ref.WeakReference
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

class PangleInterstitialAdapter2(
    mediationParams: MediationParams
) : BaseAdHolder<PAGInterstitialAd>(mediationParams) {

    private var adLoadListener: PAGInterstitialAdLoadListener

    init {
        // Throws ClassCastException if the listener in mediationParams is not a
        // PAGInterstitialAdLoadListener.
        adLoadListener = mediationParams.listener as PAGInterstitialAdLoadListener
        resetState()
    }

    private val internalLoadListener = object : PAGInterstitialAdLoadListener {
        override fun onAdLoaded(interstitialAd: PAGInterstitialAd) {
            reset()
            adReference = WeakReference(interstitialAd)
            interstitialAd.setAdInteractionListener(internalInteractionListener)
            // createAdInfo reads the tag id through adReference, so the reference has to be
            // assigned before this call.
            val adInfo = createAdInfo(interstitialAd, null, null).apply {
                adNetworkSdk = AdSdk.PANGLE
                adUnitId = placement // the tag id, which the verdict reports as the ad unit
            }
            // If scope is null, none of this runs and the publisher never gets onAdLoaded. The
            // handler is created and told of the load first; only then is the publisher callback
            // posted on the main thread.
            scope?.launch {
                val adNetworkParams = AdNetworkParams(
                    eventReporter,
                    adInfo,
                    interstitialAd,
                    eventBus,
                    listener
                )
                adNetworkHandler = PangleInterstitialAdapter(adNetworkParams)
                adNetworkHandler?.onAdLoaded(interstitialAd)
                withContext(Dispatchers.Main) {
                    adLoadListener.onAdLoaded(interstitialAd)
                }
            }
        }

        override fun onError(code: Int, message: String) {
            adLoadListener.onError(code, message)
        }
    }

    private val internalInteractionListener = object : PAGInterstitialAdInteractionListener {
        override fun onAdDismissed() {
            adNetworkHandler?.onAdClosed()
        }

        override fun onAdShowed() {
            // Marks the ad released before onAdPrepared. onAdPrepared receives null if the weak
            // reference has already been cleared.
            eventReporter.markReleased()
            adNetworkHandler?.onAdPrepared(adReference?.get())
        }

        override fun onAdClicked() {
            adNetworkHandler?.onAdClicked()
        }
    }

    override fun loadAdObject(): PAGInterstitialAdLoadListener {
        return internalLoadListener
    }

    override fun startInternal() {}

    override fun stopInternal() {}

    override fun createAdInfo(ad: PAGInterstitialAd?, tag: String?, data: Any?) = MediatorExtraData(
        AdSdk.PANGLE,
        ad ?: Any(),
        AdFormat.INTERSTITIAL,
        adReference?.get()?.mediaExtraInfo?.get("tag_id") as? String,
    )
}
