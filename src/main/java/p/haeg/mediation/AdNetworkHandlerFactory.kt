/*
 * Chooses the BidMachine interstitial adapter class for a set of params, based on whether the
 * loaded ad is VAST.
 */
package p.haeg.mediation

import com.appharbr.sdk.engine.AdSdk
import com.appharbr.sdk.engine.adformat.AdFormat
import java.lang.ref.WeakReference

internal class AdNetworkHandlerFactory {

    fun createNetworkHandler(adNetworkParams: AdNetworkParams): AdAdapterListener {
        // A missing or differently typed config falls back to BidMachineInterstitialNetwork
        // without building a wrapper.
        val cfg = AdConfigManager.getInstance().getAdapter(
            AdSdk.BID_MACHINE,
            AdFormat.INTERSTITIAL,
        ) as? BidMachineConfig ?: return BidMachineInterstitialNetwork(adNetworkParams)

        return BidMachineAdWrapper(
            adFormat = AdFormat.INTERSTITIAL,
            config = cfg,
        ).apply {
            // The weak reference keeps the wrapper from holding the adView alive. The wrapper is
            // stored as adObject before the choice, so whichever class is returned sees it.
            setRef(WeakReference(adNetworkParams.adView))
            adNetworkParams.adObject = this
        }.let {
            // isVast true picks BidMachineInterstitialAdapter; false picks
            // BidMachineInterstitialNetwork.
            when (it.isVast) {
                true -> BidMachineInterstitialAdapter(adNetworkParams)
                false -> BidMachineInterstitialNetwork(adNetworkParams)
            }
        }
    }
}
