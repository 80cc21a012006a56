/*
 * Reads a bid response id stored on the ad object under a mediator-specific key and hands it to
 * the base parser. The whole lookup is skipped once an ad type is known.
 */
package p.haeg.mediation

import com.appharbr.sdk.engine.AdSdk
import java.lang.ref.WeakReference

/**
 * A class for handling the parsing of ads, extending [BidResponseParser].
 * Based on the mediator, it reads the bid response id from the ad object.
 */
class BidController(adNetworkParams: AdNetworkParams) : BidResponseParser(adNetworkParams) {

    override fun setRef(adView: WeakReference<Any>) {
        try {
            if (dataType != AdMarkupType2.UNKNOWN) return
            var id: String? = null
            adView.get()?.let { ad ->
                id = when (adNetworkParams.getMediatorExtraData().getMediatorSdk()) {
                    // MAX uses a direct key lookup; every other mediator uses the fallback lookup
                    // with the interstitial key.
                    AdSdk.MAX -> getUncacheableValue(ad, "PrebidMaxMediationAdapterExtraResponseId")
                    // Fallback cases
                    else -> getBundleString(ad, "PrebidInterstitialAdapterExtraId")
                }
            }
            id?.let { parseBidFromAdView(adView, it) }
        } catch (e: Exception) {
        }
    }

}
