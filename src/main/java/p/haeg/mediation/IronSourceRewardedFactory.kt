/*
 * Builds the rewarded listener for IronSource. It chooses an ad data object by whether the params
 * report a loaded result, attaches the ad to it through a weak reference, and stores that object
 * on the params. It then picks the handler class from the object's state.
 */
package p.haeg.mediation

import com.appharbr.sdk.engine.AdSdk
import com.appharbr.sdk.engine.adformat.AdFormat
import java.lang.ref.WeakReference

class IronSourceRewardedFactory {

    fun createRewardedHandler(adNetworkParams: AdNetworkParams): AdAdapterListener {
        val ironSourceRewardedConfig =
            AdConfigManager.getInstance().getAdapter(AdSdk.IRONSOURCE, AdFormat.REWARDED)
            as IronSourceConfig2

        val adObject: BaseAdData<Any>
        val adView: Any?
        if (adNetworkParams.isLoaded()) {
            adObject = AdMarkupData(AdFormat.REWARDED)
            adView = adNetworkParams.result
        } else {
            adObject = IronSourceRewardedAd(
                ironSourceRewardedConfig,
                adNetworkParams.mediatorExtraData.adSdk,
                AdFormat.REWARDED,
                adNetworkParams.mediatorExtraData.getBundleOrDefault("placement_id")
            )
            adView = adNetworkParams.adView
        }

        adObject.setRef(WeakReference(adView))//only weak variable
        adNetworkParams.adObject = adObject

        // The state is read after setRef, so the object has already been given the ad.
        return if (adObject.getState() == AdMarkupType2.JSON) {
            IronSourceRewardedHandler2(adNetworkParams)
        } else {
            IronSourceRewardedAdapter(adNetworkParams)
        }
    }
}
