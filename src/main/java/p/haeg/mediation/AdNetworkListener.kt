package p.haeg.mediation

import com.appharbr.sdk.engine.AdSdk
import com.appharbr.sdk.engine.adformat.AdFormat

/** The AppLovin banner listener: the banner's web view is watched by the base adapter, its data read by AppLovinBannerAd. */
class AdNetworkListener(adNetworkParams: AdNetworkParams) : BaseAdAdapter(
    adNetworkParams,
    AdFeatureController(AdConfig5.of(adNetworkParams, AdSdk.APPLOVIN, emptyList(), AdFormat.BANNER)),
    false
) {

    init {
        bindAd(adNetworkParams.adView, adNetworkParams.mediatorExtraData, null, AdCallbackConfig())
    }

    override fun bindAd(adObject: Any?, adUnit: MediatorExtraData) {
        this.adUnit = AppLovinBannerAd(
            adObject, adUnit,
            AdConfigManager.getInstance().getAdapter(AdSdk.APPLOVIN, AdFormat.BANNER) as AdConfigHolder
        )
    }
}
