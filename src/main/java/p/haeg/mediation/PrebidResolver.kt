package p.haeg.mediation

import com.appharbr.sdk.engine.AdSdk
import java.lang.ref.WeakReference

class PrebidResolver(adNetworkParams: AdNetworkParams) :
    BidResponseParser(adNetworkParams) {


    override fun setRef(adView: WeakReference<Any>) {
        try {
            if (playerType != AdMarkupType2.UNKNOWN) return

            val extraIdWrapper = adView.get()?.let { view ->
                when (adNetworkParams.mediatorExtraData.mediatorSdk) {
                    AdSdk.MAX -> {
                        readMaxExtraId(view, "PrebidMaxMediationAdapterExtraResponseId")
                    }

                    else -> {
                        readBannerExtraId(view, "PrebidBannerAdapterExtraId")
                    }
                }
            }

            extraIdWrapper?.let {
                parseBidFromAdView(adView, it)
            }

        } catch (ex: Exception) {
            // Lookup failures are ignored
        }
    }


}
