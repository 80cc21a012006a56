/*
 * Builds the adapter for an interstitial ad. It picks a data holder by whether the ad is already
 * loaded and gives that holder a weak reference to the ad object. The holder's markup type then
 * chooses the adapter class.
 */
package p.haeg.mediation

import com.appharbr.sdk.engine.adformat.AdFormat
import java.lang.ref.WeakReference

internal class AdNetworkFactory2 : AdStatus {

    var handler: BaseAdData<Any>? = null

    override fun create(adNetworkParams: AdNetworkParams): AdAdapterListener? {
        handler = if (adNetworkParams.isLoaded) {
            AdResponseData(AdFormat.INTERSTITIAL)
        } else AdSdkDataLoader(adNetworkParams.mediatorExtraData.mediatorSdk)
        // The weak reference keeps the holder from keeping the ad alive. The same isLoaded flag
        // picks the result for a loaded ad and the view otherwise.
        handler?.setRef(
            WeakReference(
                if (adNetworkParams.isLoaded) {
                    adNetworkParams.getResult()
                } else adNetworkParams.getAdView()
            )
        )
        // If the holder already reports ready, no adapter is built and adObject is left as it was.
        // The new holder still stays on this instance.
        if (isReady()) return null
        adNetworkParams.adObject = handler
        // UNKNOWN falls back to the same adapter as MRAID, and a null state yields no adapter.
        val adapter = when (handler?.getState()) {
            AdMarkupType2.MRAID -> {
                UnityInterstitialAdapter2(adNetworkParams)
            }
            AdMarkupType2.VAST -> {
                UnityInterstitialPlayer(adNetworkParams)
            }
            AdMarkupType2.JSON -> {
                UnityInterstitialAdapter(adNetworkParams)
            }
            AdMarkupType2.UNKNOWN -> {
                UnityInterstitialAdapter2(adNetworkParams)
            }
            null -> {
                null
            }
        }
        return adapter
    }

    override fun getNetworkName(): String? {
        return handler?.getAdId()
    }

    override fun isReady(): Boolean {
        return handler?.isReady() ?: false
    }

    override fun destroy() {
        handler?.onDestroy()
        handler = null
    }
}
