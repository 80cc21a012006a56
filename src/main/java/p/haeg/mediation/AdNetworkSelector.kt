package p.haeg.mediation

import com.appharbr.sdk.engine.adformat.AdFormat
import java.lang.ref.WeakReference

class AdNetworkSelector {

    fun selectAdNetwork(adNetworkParams: AdNetworkParams): AdNetworkAdapter {
        val vungleAdData = VungleAdData(AdFormat.INTERSTITIAL)
        vungleAdData.loadAdData(WeakReference(adNetworkParams.adView))
        adNetworkParams.setAdObject(vungleAdData)
        return if (vungleAdData.isVideo()) {
            VungleInterstitialJsonAdNetwork(adNetworkParams)
        } else {
            VungleInterstitialAd(adNetworkParams)
        }
    }
}
