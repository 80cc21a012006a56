/*
 * Passes a myTarget interstitial's callbacks through an internal listener before they reach the
 * app's own listener. loadAdObject hands out that internal listener. stopInternal captures the
 * app's listener, either from the mediation params or from the listener already set on the loaded
 * ad. On load, the ad is held weakly, described as MediatorExtraData and given to a network
 * handler created on the coroutine scope, and only then is the app told, on the main thread.
 * Display, dismiss and click go to that handler before being forwarded.
 */
package p.haeg.mediation

import com.appharbr.sdk.engine.AdSdk
import com.appharbr.sdk.engine.adformat.AdFormat
import com.my.target.ads.InterstitialAd
import com.my.target.common.models.IAdLoadingError
import java.lang.ref.WeakReference
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

internal class MyTargetInterstitialAdapter(
    private val mediationParams: MediationParams,
) : BaseAdHolder<InterstitialAd>(mediationParams) {

    /**
     * Null until stopInternal runs, and every forward uses a safe call, so earlier events reach
     * only the handler.
     */
    private var externalListener: InterstitialAd.InterstitialAdListener? = null

    init {
        resetState()
    }

    override fun loadAdObject(): Any {
        return adListener
    }

    override fun startInternal() {
    }

    override fun stopInternal() {
        externalListener = mediationParams.listener as? InterstitialAd.InterstitialAdListener
            ?: adReference.get()?.listener
    }

    private fun getAdSource(ad: InterstitialAd?): String = ad?.adSource.orEmpty()

    override fun createAdInfo(view: InterstitialAd, tag: String?, extra: Any?): MediatorExtraData {
        return MediatorExtraData(
            AdSdk.MYTARGET, view, AdFormat.INTERSTITIAL, getAdSource(view).also { adUnitId = it }
        )
    }

    private val adListener = object : InterstitialAd.InterstitialAdListener {

        override fun onLoad(ad: InterstitialAd) {
            reset()
            adReference = WeakReference(ad)
            val result = createAdInfo(ad, null, null).apply { setAdNetworkSdk(AdSdk.MYTARGET) }
            result.adUnitId = adUnitId
            // With a null scope this block never runs, so no handler is created and the app's
            // onLoad is not called.
            scope?.launch {
                adNetworkHandler = MyTargetAdapterFactory().createAdapter(
                    createRequest(ad, result, "MyTargetMediationAdapter")
                )
                adNetworkHandler.onAdLoaded(ad)
                // The app's onLoad waits until the handler has been created and notified of the
                // load.
                withContext(Dispatchers.Main) {
                    externalListener?.onLoad(ad)
                }
            }
        }

        override fun onNoAd(error: IAdLoadingError, ad: InterstitialAd) {
            externalListener?.onNoAd(error, ad)
        }

        override fun onDisplay(ad: InterstitialAd) {
            // Marked released before the handler and the app hear of the display.
            eventReporter.markReleased()
            adNetworkHandler?.onAdPrepared(adReference.get())
            externalListener?.onDisplay(ad)
        }

        override fun onDismiss(ad: InterstitialAd) {
            if (adNetworkHandler != null) {
                adNetworkHandler.onAdClosed()
                adNetworkHandler.onAdCompleted()
            }
            externalListener?.onDismiss(ad)
        }

        override fun onVideoCompleted(ad: InterstitialAd) {
            externalListener?.onVideoCompleted(ad)
        }

        override fun onClick(ad: InterstitialAd) {
            adNetworkHandler?.onAdClicked()
            externalListener?.onClick(ad)
        }
    }
}
