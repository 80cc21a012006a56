/*
 * Wraps the params' ad view in interstitial VungleAdData, stores it on the params, then returns
 * VungleInterstitialJsonAdNetwork when that data reports video, else VungleInterstitialAd.
 */
package p.haeg.mediation

import com.appharbr.sdk.engine.adformat.AdFormat
import java.lang.ref.WeakReference

class AdNetworkSelector {

    fun selectAdNetwork(adNetworkParams: AdNetworkParams): AdAdapterListener {
        val vungleAdData = VungleAdData(AdFormat.INTERSTITIAL)
        vungleAdData.setRef(WeakReference(adNetworkParams.adView))
        adNetworkParams.setAdObject(vungleAdData)
        return if (vungleAdData.isVideo()) {
            VungleInterstitialJsonAdNetwork(adNetworkParams)
        } else {
            VungleInterstitialAd(adNetworkParams)
        }
    }
}
