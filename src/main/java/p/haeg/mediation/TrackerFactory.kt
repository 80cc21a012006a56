package p.haeg.mediation

import java.lang.ref.WeakReference

class TrackerFactory {
    fun createTracker(adNetworkParams: AdNetworkParams): AdAdapterListener {
        val nmReader = PrebidWinningBidReader(adNetworkParams)
        adNetworkParams.setAdObject(nmReader)
        nmReader.handleAdView(WeakReference<Any>(adNetworkParams.getAdView()))
        return if (nmReader.isBanner()) {
            PrebidBannerAdapter(adNetworkParams)
        } else {
            PrebidInterstitialAdapter(adNetworkParams)
        }
    }
}
