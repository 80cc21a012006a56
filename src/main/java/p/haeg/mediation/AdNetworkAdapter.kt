/*
 * Supplies the base adapter with a listener built by AdapterFactory, an ad object chosen by
 * mediator SDK, and no helper.
 */
package p.haeg.mediation

import com.appharbr.sdk.engine.AdSdk
import com.appharbr.sdk.engine.adformat.AdFormat

class AdNetworkAdapter(override val adNetworkParams: AdNetworkParams) :
    AdapterBase2() {

    override fun createListener() = AdapterFactory().create(adNetworkParams)

    override fun createAdObject(): Any? {
        // ADMOB, GAM and MAX load a rewarded BidMachine ad from adView; other SDKs return adView
        // as is.
        return when (adNetworkParams.getMediatorExtraData().getAdSdk()) {
            AdSdk.ADMOB, AdSdk.GAM, AdSdk.MAX -> BidMachineAdLoader.loadBidMachineAd(
                AdFormat.REWARDED,
                adNetworkParams.adView
            )

            else -> adNetworkParams.adView
        }
    }

    override fun createHelper() = null
}
