package p.haeg.mediation

import android.app.Activity
import com.appharbr.sdk.engine.AdSdk
import com.appharbr.sdk.engine.adformat.AdFormat

/**
 * The network listener of a Google rewarded ad (GAM, or AdMob with [adSdk] ADMOB): it watches the
 * ad's activity and content through a RewardedAdWrapper, read with the network's rewarded config.
 */
class RewardedAdapterListener(
    adNetworkParams: AdNetworkParams,
    private val adSdk: AdSdk = AdSdk.GAM
) : BaseAdAdapter(
    adNetworkParams,
    AdFeatureController(
        AdConfig5(
            adNetworkParams.eventBus,
            adNetworkParams.scope,
            adSdk,
            listOf(AD_ACTIVITY),
            AdFormat.REWARDED,
            adNetworkParams.mediatorExtraData.sdk,
            adNetworkParams.mediatorExtraData.adUnitId
        )
    ),
    false
) {

    init {
        bindAd(adNetworkParams.adView, adNetworkParams.mediatorExtraData, AdFormatType.REWARDED_AD_HTML, null)
    }

    override fun bindAd(adObject: Any?, adUnit: MediatorExtraData?) {
        this.adUnit = RewardedAdWrapper(
            adObject,
            listOf(AD_ACTIVITY),
            adUnit,
            AdConfigManager.getInstance().getAdapter(adSdk, AdFormat.REWARDED) as? BaseNetworkConfig2,
            AdFormat.REWARDED,
            if (adSdk == AdSdk.GAM) AdObjectType.GAM_REWARDED_JSON else AdObjectType.ADMOB_REWARDED_JSON,
            eventDispatcher
        )
    }

    // The ad's page is the WebView in the ad's activity.
    override fun onAdActivityDisplayed(activity: Activity?) {
        super.onAdActivityDisplayed(activity)
        adChecker.attachWebView(WebViewUtils.findWebViewInActivity(activity))
    }

    private companion object {
        const val AD_ACTIVITY = "com.google.android.gms.ads.AdActivity"
    }
}
