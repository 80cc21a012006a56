/*
 * Chooses a Prebid banner adapter for one request, depending on whether its winning bid reads as
 * VAST.
 */
package p.haeg.mediation

import java.lang.ref.WeakReference

internal class AdHandlerFactory2 {

    fun createAdHandler(adNetworkParams: AdNetworkParams): AdAdapterListener {

        val reader = PrebidWinningBidReader(adNetworkParams)

        // The reader is stored on the same params object passed to either adapter, so both are
        // built from params that already carry it.
        adNetworkParams.adObject = reader
        reader.setRef(WeakReference(adNetworkParams.adView))
        return if (reader.isVast()) {
            PrebidBannerAdapter5(adNetworkParams)
        } else {
            PrebidBannerAdapter3(adNetworkParams)
        }
    }
}
