/*
 * Wraps the caller's banner load listener so that loads go through an inner listener. On success,
 * the inner listener clears the holder's state, keeps a weak reference to the banner and attaches
 * interaction callbacks. It then builds a PangleBannerAdapter in the holder's scope, before
 * passing onAdLoaded to the caller on the main thread. Errors go straight through. Clicks,
 * dismissals and shows are sent to that adapter, so any that arrive before it exists are dropped.
 */
package p.haeg.mediation

import com.appharbr.sdk.engine.AdSdk
import com.appharbr.sdk.engine.adformat.AdFormat
import com.bytedance.sdk.openadsdk.api.banner.PAGBannerAd
import com.bytedance.sdk.openadsdk.api.banner.PAGBannerAdInteractionListener
import com.bytedance.sdk.openadsdk.api.banner.PAGBannerAdLoadListener
import java.lang.ref.WeakReference
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

class PangleBannerAdapter2(
    mediationParams: MediationParams,
) : BaseAdHolder<PAGBannerAd>(mediationParams) {

    /**
     * The caller's listener, which finally receives every load result.
     */
    private var loadListener: PAGBannerAdLoadListener =
        mediationParams.listener as PAGBannerAdLoadListener

    init {
        resetState()
    }

    private val innerLoadListener = object : PAGBannerAdLoadListener {

        override fun onAdLoaded(bannerAd: PAGBannerAd) {

            // Clears state left by any earlier banner before this one is recorded.
            reset()
            adReference = WeakReference(bannerAd)

            bannerAd.setAdInteractionListener(interactionListener)

            val adMetadata =
                createAdInfo(bannerAd, null, null).apply {
                    this.adNetworkSdk = AdSdk.PANGLE
                    this.adUnitId = placement
                }

            // With a null scope nothing in this block runs, so the caller's listener is not told
            // of the load.
            scope?.launch {
                adNetworkHandler = PangleBannerAdapter(
                    AdNetworkParams(
                        eventReporter, adMetadata, bannerAd, eventBus, listener, null, null
                    )
                )

                adNetworkHandler?.onAdLoaded(bannerAd)

                // The adapter's onAdLoaded runs on the scope's dispatcher; only the caller's
                // callback is moved to the main thread, and only after that.
                withContext(Dispatchers.Main) {
                    loadListener.onAdLoaded(bannerAd)
                }
            }
        }

        override fun onError(code: Int, message: String) {
            loadListener.onError(code, message)
        }
    }

    private val interactionListener = object : PAGBannerAdInteractionListener {

        override fun onAdClicked() {
            adNetworkHandler?.onAdClicked()
        }

        override fun onAdDismissed() {
            adNetworkHandler?.onAdClosed()
        }

        override fun onAdShowed() {
            // Passes the current banner, or null if it has already been garbage-collected.
            adNetworkHandler?.onAdPrepared(adReference?.get())
        }
    }

    override fun createAdInfo(
        ad: PAGBannerAd?,
        userData: String?,
        reserved: Any?,
    ) = MediatorExtraData(
        AdSdk.PANGLE,
        ad ?: Any(),
        AdFormat.BANNER,
        (adReference?.get() as? PAGBannerAd)?.mediaExtraInfo?.get("tag_id") as? String
    )

    override fun loadAdObject(): PAGBannerAdLoadListener {
        return innerLoadListener
    }

    /**
     * Start and stop need no work here; the whole flow runs through the listeners.
     */
    override fun stopInternal() {
        // no-op
    }

    override fun startInternal() {
        // no-op
    }

}
