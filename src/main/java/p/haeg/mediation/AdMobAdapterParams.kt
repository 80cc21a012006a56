package p.haeg.mediation

import android.app.Activity
import com.appharbr.sdk.engine.AdSdk
import com.appharbr.sdk.engine.adformat.AdFormat

/** The AdMob interstitial listener: watches the AdMob ad activity through the interstitial watcher. */
class AdMobAdapterParams(adNetworkParams: AdNetworkParams) : BaseAdAdapter(
    adNetworkParams,
    AdFeatureController(AdConfig5.of(adNetworkParams, AdSdk.ADMOB, ACTIVITIES, AdFormat.INTERSTITIAL)),
    false
) {

    init {
        bindAd(adNetworkParams.adView, adNetworkParams.mediatorExtraData, null, AdCallbackConfig())
    }

    override fun bindAd(adObject: Any?, adUnit: MediatorExtraData) {
        this.adUnit = AdMobInterstitialAdapter(
            adObject, ACTIVITIES, adUnit,
            AdConfigManager.getInstance().getAdapter(AdSdk.ADMOB, AdFormat.INTERSTITIAL) as AdMobInterstitialConfig,
            eventDispatcher
        )
    }

    // The ad's page is the WebView in the ad's activity.
    override fun onAdActivityDisplayed(activity: Activity?) {
        super.onAdActivityDisplayed(activity)
        adChecker.attachWebView(WebViewUtils.findWebViewInActivity(activity))
    }

    private companion object {
        val ACTIVITIES = listOf("com.google.android.gms.ads.AdActivity")
    }
}
