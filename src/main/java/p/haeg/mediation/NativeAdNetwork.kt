/*
 * Supplies AdapterBase2 with the native-format parts: no listener, an ad object chosen by mediator
 * SDK, and an AdResult3 helper that pairs a BidMachineNativeAdJson with a MediatedAdWrapper around
 * the inherited adObject.
 */
package p.haeg.mediation

import com.appharbr.sdk.engine.AdSdk
import com.appharbr.sdk.engine.adformat.AdFormat

class NativeAdNetwork(
    override val adNetworkParams: AdNetworkParams,
) : AdapterBase2() {


    override fun createListener(): Nothing? {
        return null
    }

    override fun createAdObject(): Any? {
        // For ADMOB, GAM and MAX mediation the ad object comes from BidMachineAdLoader given the
        // ad view; any other mediator SDK falls back to the ad view itself.
        return when (adNetworkParams.mediatorExtraData.mediatorSdk) {
            AdSdk.ADMOB, AdSdk.GAM, AdSdk.MAX, -> {
                BidMachineAdLoader.loadBidMachineAd(AdFormat.NATIVE, adNetworkParams.adView)
            }

            else -> {
                adNetworkParams.adView
            }
        }
    }

    override fun createHelper(): AdResult3 {
        // The wrapper's second argument is passed as null.
        val helper = AdResult3(
            BidMachineNativeAdJson(),
            MediatedAdWrapper(
                adObject,
                null,
                AdFormat.NATIVE,
                adNetworkParams.mediatorExtraData,
                BidMachineNativeAdapter(),
                adNetworkParams.eventBus
            )
        )
        return helper
    }
}
