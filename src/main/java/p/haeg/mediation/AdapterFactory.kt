/*
 * Builds the BidMachine rewarded listener for a set of params: wraps the loaded ad so the
 * listener can read its markup, the rewarded twin of AdNetworkHandlerFactory.
 */
package p.haeg.mediation

import com.appharbr.sdk.engine.AdSdk
import com.appharbr.sdk.engine.adformat.AdFormat
import java.lang.ref.WeakReference

class AdapterFactory {

    fun create(adNetworkParams: AdNetworkParams): AdAdapterListener {
        val cfg = AdConfigManager.getInstance().getAdapter(
            AdSdk.BID_MACHINE,
            AdFormat.REWARDED,
        ) as? BidMachineConfig
        // The listener reads the wrapper from adObject; without a config it runs without one.
        if (cfg != null) {
            adNetworkParams.adObject = BidMachineAdWrapper(AdFormat.REWARDED, cfg).apply {
                setRef(WeakReference(adNetworkParams.adView))
            }
        }
        return BidMachineRewardedAdapter(adNetworkParams)
    }
}
