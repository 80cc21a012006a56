/*
 * Picks the Prebid listener from the ad's format and its winning bid. A PrebidWinningBidReader is
 * stored as the ad object and pointed at the ad view. A VAST bid outside banners then gets
 * PrebidInterstitialAdapter4, banners get PrebidBannerAdapter, and everything else gets
 * PrebidInterstitialAdapter.
 */
package p.haeg.mediation

import com.appharbr.sdk.engine.adformat.AdFormat
import java.lang.ref.WeakReference

internal class TrackerFactory {
    fun createTracker(adNetworkParams: AdNetworkParams): AdAdapterListener {
        val nmReader = PrebidWinningBidReader(adNetworkParams)
        adNetworkParams.setAdObject(nmReader)
        nmReader.setRef(WeakReference<Any>(adNetworkParams.getAdView()))
        if (nmReader.isVast() && adNetworkParams.getMediatorExtraData().getAdFormat() != AdFormat.BANNER) return PrebidInterstitialAdapter4(adNetworkParams)
        return if (adNetworkParams.getMediatorExtraData().getAdFormat() == AdFormat.BANNER) {
            PrebidBannerAdapter(adNetworkParams)
        } else {
            PrebidInterstitialAdapter(adNetworkParams)
        }
    }
}
