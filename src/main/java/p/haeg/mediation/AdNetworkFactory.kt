package p.haeg.mediation

import java.lang.ref.WeakReference

class AdNetworkFactory {

    fun createAdNetwork(adNetworkParams: AdNetworkParams): AdNetworkAdapter {
        val mediatorSdk = adNetworkParams.mediatorExtraData.mediatorSdk
        val extractor = AdMobBannerExtractor(mediatorSdk)
        adNetworkParams.extractor = extractor
        extractor.extract(WeakReference(adNetworkParams.adView))
        return if (extractor.isJsonMode()) {
            AdMobBannerAdapter(adNetworkParams)
        } else {
            Logger.logInfo("Admob Banner Mraid AdNetwork")
            AdMobMraidBannerAdapter(adNetworkParams)
        }
    }
}
