/*
 * Builds the handler for a Moloco rewarded ad. It wraps the Moloco "rewarded" config in markup
 * data that holds a weak reference to the ad view, attaches that data to the params, and uses its
 * VAST check to choose the adapter class.
 */
package p.haeg.mediation

import com.appharbr.sdk.engine.AdSdk
import com.appharbr.sdk.engine.adformat.AdFormat
import java.lang.ref.WeakReference

public class RewardedAdNetworkFactory {

    fun createRewardedNetwork(adNetworkParams: AdNetworkParams): AdAdapterListener {
        val adData = AdMarkupData2(
                AdNetworkConfig6(AdConfigManager.getInstance()
                    .getAdNetworkJson(AdSdk.MOLOCO), "rewarded"),
                AdObjectType.MOLOCO_REWARDED_DATA
        ).apply {
            this.setRef(WeakReference<Any>(adNetworkParams.adView))
        }
        // The data is stored on the params before either adapter is built from them.
        adNetworkParams.adObject = adData
        return if (adData.isVast()) {
            MolocoRewardedAd(adNetworkParams)
        } else {
            MolocoRewardedAdapter(adNetworkParams)
        }
    }
}
