package p.haeg.mediation

import com.appharbr.sdk.engine.AdSdk
import com.appharbr.sdk.engine.adformat.AdFormat

class NativeAdNetwork(
    private val adNetworkParams: AdNetworkParams,
) : AdapterBase2<NativeAdResult, MediatedAdWrapper<*, *>, Any?>() {


    override fun createListener(): Nothing? {
        return null
    }

    override fun createAdObject(): Any? {
        return when (adNetworkParams.mediatorExtraData.mediatorSdk) {
            AdSdk.ADMOB, AdSdk.GAM, AdSdk.MAX, -> {
                BidMachineAdLoader.loadBidMachineAd(AdFormat.NATIVE, adNetworkParams.adView)
            }

            else -> {
                adNetworkParams.adView
            }
        }
    }

    override fun getAdNetworkParams(): AdNetworkParams {
        return adNetworkParams
    }

    override fun createHelper(): NativeAdResult {
        val helper = NativeAdResult(
            BidMachineNativeAdJson(),
            MediatedAdWrapper(
                adObject = getAdObject(),
                impressionTrackerHandler = null,
                adFormat = AdFormat.NATIVE,
                adConfiguration = adNetworkParams.mediatorExtraData,
                adapter = BidMachineNativeAdapter(),
                lifecycle = adNetworkParams.eventBus
            )
        )
        return helper
    }
}
