/*
 * Builds a banner adapter: wraps the ad view in an extractor stored back on the params, then picks
 * the JSON adapter or, otherwise, the MRAID one.
 */
package p.haeg.mediation

import java.lang.ref.WeakReference

class AdNetworkFactory {

    fun createAdNetwork(adNetworkParams: AdNetworkParams): AdAdapterListener {
        val mediatorSdk = adNetworkParams.mediatorExtraData.mediatorSdk
        val extractor = AdMobBannerExtractor(mediatorSdk)
        adNetworkParams.adObject = extractor
        // The view is held weakly, so the extractor does not keep it from being collected.
        extractor.setRef(WeakReference(adNetworkParams.adView))
        return if (extractor.isJsonMode) {
            AdMobBannerAdapter(adNetworkParams)
        } else {
            Logger2.info("Admob Banner Mraid AdNetwork")
            AdMobMraidBannerAdapter(adNetworkParams)
        }
    }
}
