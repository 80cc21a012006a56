/*
 * Builds banner ad pieces: the listener is a BidMachineBannerAdapter over the params, and under
 * ADMOB, GAM or MAX the ad object is loaded by BidMachineAdLoader as a banner from the ad view,
 * else the view itself is used.
 */
package p.haeg.mediation

import com.appharbr.sdk.engine.AdSdk
import com.appharbr.sdk.engine.adformat.AdFormat

class BannerAdNetwork(
    override val adNetworkParams: AdNetworkParams,
) : AdapterBase2() {
    override fun createListener(): BidMachineBannerAdapter {
        return BidMachineBannerAdapter(adNetworkParams)
    }

    override fun createAdObject(): Any? {
        return when (adNetworkParams.mediatorExtraData.mediatorSdk) {
            AdSdk.ADMOB,
            AdSdk.GAM,
            AdSdk.MAX,
                -> BidMachineAdLoader.loadBidMachineAd(AdFormat.BANNER, adNetworkParams.adView)

            else -> adNetworkParams.adView
        }
    }

    override fun createHelper(): AdResult3? {
        return null
    }
}
