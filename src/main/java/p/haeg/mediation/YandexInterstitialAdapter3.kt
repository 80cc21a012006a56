/*
 * Sits between the app and an interstitial load listener. Its own load listener takes the loaded
 * ad, attaches the event listener, builds a mediation request and resolves an adapter inside the
 * request's scope. The app's onAdLoaded is then forwarded on the main dispatcher once that launch
 * completes, even when no adapter was found. Load failures are logged and forwarded at once, and
 * click, dismiss and show events are relayed to the handler taken from the resolved adapter.
 */
package p.haeg.mediation

import com.appharbr.sdk.engine.AdSdk
import com.appharbr.sdk.engine.adformat.AdFormat
import com.yandex.mobile.ads.common.AdError
import com.yandex.mobile.ads.common.AdRequestError
import com.yandex.mobile.ads.common.ImpressionData
import com.yandex.mobile.ads.interstitial.InterstitialAd
import com.yandex.mobile.ads.interstitial.InterstitialAdEventListener
import com.yandex.mobile.ads.interstitial.InterstitialAdLoadListener
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import java.lang.ref.WeakReference

class YandexInterstitialAdapter3(mediationParams: MediationParams) :
    BaseAdHolder<InterstitialAd>(mediationParams) {

    /**
     * Null when the supplied listener is not an InterstitialAdLoadListener, in which case nothing
     * is forwarded to the app.
     */
    private var adLoadListener = mediationParams.adListener as? InterstitialAdLoadListener
    override fun loadAdObject(): InterstitialAdLoadListener? = loadListener.takeIf { it is InterstitialAdLoadListener }

    override fun stopInternal() {
    }

    override fun startInternal() {
    }

    init {
        resetState()
    }

    private val eventListener = object : InterstitialAdEventListener {
        override fun onAdClicked() {
            adNetworkHandler?.onAdClicked()
            Logger2.debug("Yandex onAdClicked")
        }

        override fun onAdDismissed() {
            adNetworkHandler?.onAdClosed()
            Logger2.debug("Yandex onAdDismissed")
        }

        override fun onAdFailedToShow(adError: AdError) {
            Logger2.debug("Yandex onAdFailedToShow")
        }

        override fun onAdImpression(impressionData: ImpressionData?) {
            Logger2.debug("Yandex onAdImpression")
        }

        override fun onAdShown() {
            // Fires when the ad is shown, passing the weakly held ad, which is null if it has
            // already been collected.
            adNetworkHandler?.onAdPrepared(adReference.get())
            Logger2.debug("Yandex onAdShown")
        }
    }

    private val loadListener = object : InterstitialAdLoadListener {

        override fun onAdFailedToLoad(adError: AdRequestError) {
            Logger2.error("Yandex onAdFailedToLoad -> ${adError.code} | ${adError.adUnitId}")
            adLoadListener?.onAdFailedToLoad(adError)
        }

        override fun onAdLoaded(ad: InterstitialAd) {
            // reset() runs before the new ad reference is stored.
            reset()
            adReference = WeakReference(ad)
            ad.setAdEventListener(eventListener)

            val networkEvent = createAdInfo(adReference.get(), null, null)
            // createAdInfo has already set adUnitId on the holder from the ad's info, so that
            // value is copied onto the event.
            networkEvent.adUnitId = adUnitId
            val request = createRequest(ad, networkEvent, "YandexMediationAdapter")


            request.scope.launch {
                currentMediation = AdAdapterFactory.createAdapter(request)
                // On an early return the handler is not replaced, but the completion block below
                // still reports the load to the app.
                if (reportMissingMediation(currentMediation, AdFormat.INTERSTITIAL)) return@launch
                adNetworkHandler = currentMediation.getAdListener()
                adNetworkHandler?.onAdLoaded(currentMediation.adObject)
            }.invokeOnCompletion {
                ScopeHolder.lazyScope.launch(Dispatchers.Main) {
                    adLoadListener?.onAdLoaded(ad)
                }
            }
        }
    }

    override fun createAdInfo(ad: InterstitialAd?, description: String?, width: Any?): MediatorExtraData {
        // Besides building the extra data, this call records the ad unit id on the holder as a
        // side effect.
        adUnitId = ad?.info?.adUnitId
        return MediatorExtraData(
            AdSdk.YANDEX,
            ad!!,
            AdFormat.INTERSTITIAL,
            adUnitId
        )
    }

}
