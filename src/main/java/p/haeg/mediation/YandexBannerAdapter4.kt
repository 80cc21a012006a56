/*
 * Wraps a Yandex banner so the app's own BannerAdEventListener still receives each callback after
 * the holder has seen it. loadAdObject hands out the internal listener. On onAdLoaded, that
 * listener builds a request, creates a mediation adapter on the request scope and forwards the
 * load to the adapter's handler. The app's onAdLoaded is posted on the main thread only after that
 * coroutine completes. Click, leave and return events also reach the handler once one exists.
 */
package p.haeg.mediation

import com.appharbr.sdk.engine.AdSdk
import com.appharbr.sdk.engine.adformat.AdFormat
import com.yandex.mobile.ads.banner.BannerAdEventListener
import com.yandex.mobile.ads.banner.BannerAdView
import com.yandex.mobile.ads.common.AdRequestError
import com.yandex.mobile.ads.common.ImpressionData
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

class YandexBannerAdapter4(mediationParams: MediationParams) :
    BaseAdHolder<BannerAdView>(mediationParams) {


    /**
     * Null when the app's listener is not a BannerAdEventListener; events then reach only the
     * adapter handler.
     */
    private var yandexListener: BannerAdEventListener?

    init {
        yandexListener = mediationParams.adListener as? BannerAdEventListener
        resetState()
    }

    override fun createAdInfo(
        foundAd: BannerAdView?,
        unitId: String?,
        extra: Any?
    ): MediatorExtraData {
        // Ignores unitId and always sets a fixed ad unit id, which onAdLoaded copies onto the
        // extra data.
        adUnitId = "demo-banner-yandex"
        // foundAd must be non-null, or !! throws.
        return MediatorExtraData(AdSdk.YANDEX, foundAd!!, AdFormat.BANNER, adUnitId)
    }

    override fun loadAdObject() = eventListener

    private val eventListener = object : BannerAdEventListener {
        override fun onAdClicked() {
            adNetworkHandler?.onAdClicked()
            Logger2.debug("Yandex onAdClicked")
            yandexListener?.onAdClicked()
        }

        override fun onAdFailedToLoad(error: AdRequestError) {
            Logger2.debug("Yandex onAdFailedToShow")
            yandexListener?.onAdFailedToLoad(error)
        }

        override fun onAdLoaded() {
            reset()
            val extraData = createAdInfo(adReference.get(), null, null)
            extraData.adUnitId = adUnitId
            // The banner view must still be referenced here; !! throws if the weak reference was
            // cleared.
            val params = createRequest(adReference.get()!!, extraData, "YandexMediationAdapter")
            params.scope.launch {
                currentMediation = AdAdapterFactory.createAdapter(params)
                // With no adapter available, the coroutine returns before assigning a handler, so
                // the load is not forwarded.
                if (reportMissingMediation(currentMediation, AdFormat.BANNER)) {
                    return@launch
                }
                adNetworkHandler = currentMediation?.getAdListener()
                adNetworkHandler?.onAdLoaded(currentMediation?.adObject)
            }.invokeOnCompletion {
                ScopeHolder.lazyScope.launch(Dispatchers.Main) {
                    yandexListener?.onAdLoaded()
                }
            }
        }

        override fun onImpression(impressionData: ImpressionData?) {
            Logger2.debug("Yandex onAdImpression")
            yandexListener?.onImpression(impressionData)
        }

        override fun onLeftApplication() {
            // Leaving the app is reported to the handler as onAdClosed.
            adNetworkHandler?.onAdClosed()
            Logger2.debug("Yandex onLeftApplication")
            yandexListener?.onLeftApplication()
        }

        override fun onReturnedToApplication() {
            // Returning to the app is reported as onAdPrepared with the current banner view, which
            // may be null.
            adNetworkHandler?.onAdPrepared(adReference.get())
            Logger2.debug("Yandex onLeftApplication")
            yandexListener?.onReturnedToApplication()
        }
    }

    override fun startInternal() {
    }

    override fun stopInternal() {
    }

}
