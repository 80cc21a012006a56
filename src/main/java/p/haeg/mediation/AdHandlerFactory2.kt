package p.haeg.mediation

import java.lang.ref.WeakReference

class AdHandlerFactory2 {

    fun createAdHandler(adNetworkParams: AdNetworkParams): AdAdapterListener {

        val reader = PrebidWinningBidReader(adNetworkParams)

        adNetworkParams.adObject = reader
        reader.handleAdView(WeakReference(adNetworkParams.adView))
        return if (reader.isPrebidWinner()) {
            PrebidBannerAdapter5(adNetworkParams)
        } else {
            PrebidBannerAdapter3(adNetworkParams)
        }
    }
}
