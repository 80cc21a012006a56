/*
 * Rewarded-ad adapter: under the listed mediators, the ad view is replaced by an object built by
 * VungleAdLoader. A RewardedAdapterFactory listener is used and there is no helper.
 */
package p.haeg.mediation

import com.appharbr.sdk.engine.AdSdk
import com.appharbr.sdk.engine.adformat.AdFormat

class AdMobRewardedAdapter(override val adNetworkParams: AdNetworkParams) : AdapterBase2() {

    override fun createAdObject(): Any? {
        return when (adNetworkParams.mediatorExtraData.mediatorSdk) {
            // Any other mediator returns the incoming adView, so AdapterBase2 stores it unchanged.
            AdSdk.MAX, AdSdk.ADMOB, AdSdk.GAM, AdSdk.ADMOST,AdSdk.GRAVITE -> VungleAdLoader.createVungleAd(adNetworkParams.adView, AdFormat.REWARDED, AdObjectType.VUNGLE_REWARDED_OBJECT)
            else -> adNetworkParams.adView
        }
    }

    override fun createHelper(): Nothing? = null

    override fun createListener(): AdAdapterListener = RewardedAdapterFactory().createAdapter(adNetworkParams)

}
