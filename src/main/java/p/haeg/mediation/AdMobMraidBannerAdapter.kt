package p.haeg.mediation

import com.appharbr.sdk.engine.AdSdk
import com.appharbr.sdk.engine.adformat.AdFormat

/**
 * The AdMob banner listener for banners whose creative is HTML/MRAID in a WebView: the web view is
 * watched by the base adapter; the banner data comes from the extractor the factory stored.
 */
class AdMobMraidBannerAdapter(adNetworkParams: AdNetworkParams) : BaseAdAdapter(
    adNetworkParams,
    AdFeatureController(AdConfig5.of(adNetworkParams, AdSdk.ADMOB, emptyList(), AdFormat.BANNER)),
    false
) {

    init {
        bindAd(adNetworkParams.adView, adNetworkParams.mediatorExtraData, null, AdCallbackConfig())
    }

    @Suppress("UNCHECKED_CAST")
    override fun bindAd(adObject: Any?, adUnit: MediatorExtraData) {
        this.adUnit = AdMobAdWrapper(adObject, adUnit, adNetworkParams.adObject as BaseAdData<Any>)
    }
}
