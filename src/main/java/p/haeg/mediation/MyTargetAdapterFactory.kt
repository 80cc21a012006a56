/*
 * Builds the listener for a myTarget interstitial. An AdExtractor, configured from the registered
 * MyTargetLoader, is pointed at the ad view and stored as the ad object. Its isJsonType answer
 * then picks MyTargetInterstitial or MyTargetInterstitialAdapter2.
 */
package p.haeg.mediation

import com.appharbr.sdk.engine.AdSdk
import com.appharbr.sdk.engine.adformat.AdFormat
import java.lang.ref.WeakReference

internal class MyTargetAdapterFactory {
    fun createAdapter(adNetworkParams: AdNetworkParams): AdAdapterListener {
        val config =
            AdConfigManager.getInstance().getAdapter(AdSdk.MYTARGET, AdFormat.INTERSTITIAL)
        val adNetworkDataResolver = AdExtractor(
            AdFormat.INTERSTITIAL,
            config as? MyTargetLoader
        )
        adNetworkDataResolver.setRef(WeakReference<Any>(adNetworkParams.getAdView()))
        adNetworkParams.setAdObject(adNetworkDataResolver)
        return if (adNetworkDataResolver.isJsonType()) {
            MyTargetInterstitial(adNetworkParams)
        } else {
            MyTargetInterstitialAdapter2(adNetworkParams)
        }
    }
}
