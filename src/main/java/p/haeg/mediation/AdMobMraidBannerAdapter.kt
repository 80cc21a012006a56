package p.haeg.mediation

import android.view.View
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

    // The loaded banner view holds the ad's page: its WebView goes to the checker.
    override fun onAdLoaded(adObject: Any?) {
        super.onAdLoaded(adObject)
        (adObject as? View)?.let { adChecker.attachWebView(WebViewUtils.findWebView(it)) }
    }
}
