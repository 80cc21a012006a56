/*
 * Reads a Prebid extra id from the ad view and hands it to the parent parser. Under MAX mediation
 * the id comes from a MAX-specific response value; otherwise it comes from a bundle string.
 */
package p.haeg.mediation

import com.appharbr.sdk.engine.AdSdk
import java.lang.ref.WeakReference

internal class PrebidResolver(adNetworkParams: AdNetworkParams) :
    BidResponseParser(adNetworkParams) {


    override fun setRef(adView: WeakReference<Any>) {
        try {
            // Once any type other than UNKNOWN is set, repeat calls do nothing.
            if (dataType != AdMarkupType2.UNKNOWN) return

            val extraIdWrapper = adView.get()?.let { view ->
                when (adNetworkParams.mediatorExtraData.mediatorSdk) {
                    AdSdk.MAX -> {
                        getUncacheableValue(view, "PrebidMaxMediationAdapterExtraResponseId")
                    }

                    else -> {
                        getBundleString(view, "PrebidBannerAdapterExtraId")
                    }
                }
            }

            // A cleared view reference or a missing id means nothing is parsed.
            extraIdWrapper?.let {
                parseBidFromAdView(adView, it)
            }

        } catch (ex: Exception) {
            // Lookup failures are ignored
        }
    }


}
