/*
 * Adapts ironSource rewarded ads. The factory builds the feature controller from
 * NetworkNameResolver's activity names, and init loads the config before binding the ad to an
 * IronSourceRewardedAd2. Verification never waits. On load, a JS injection job is scheduled, and
 * once it reaches the WebView the ad is reported with AD_VALIDATED_ON_DISPLAY; an activity display
 * schedules another job with no callback.
 */
package p.haeg.mediation

import android.app.Activity
import android.webkit.WebView
import com.appharbr.sdk.adapter.DirectMediationAdNotVerifyReason
import com.appharbr.sdk.adapter.VerificationStatus
import com.appharbr.sdk.engine.AdSdk
import com.appharbr.sdk.engine.adformat.AdFormat

class IronSourceRewardedAdapter(adNetworkParams: AdNetworkParams) : BaseAdAdapter(
    adNetworkParams, createParams(adNetworkParams), false
) {

    /**
     * Set by loadConfig, which throws if the stored adapter is missing or of another type.
     */
    private var rewardedConfig: IronSourceConfig2? = null

    init {
        loadConfig()
        bindAd(adNetworkParams.adView, adNetworkParams.mediatorExtraData, null, null)
    }

    override fun bindAd(adObject: Any?, mediatorExtraData: MediatorExtraData?) {
        // A failure while building the wrapper is only logged, and adUnit keeps its previous
        // value.
        try {
            adUnit = IronSourceRewardedAd2(
                adObject,
                NetworkNameResolver.getActivityNames(),
                mediatorExtraData,
                eventBus,
                adNetworkParams.adObject as? BaseAdData<Any>,
                adNetworkParams.isLoaded()
            )
        } catch (e: Exception) {
            Logger2.logError(e)
        }
    }

    override fun onAdActivityDisplayed(activity: Activity?) {
        super.onAdActivityDisplayed(activity)
        // A null activity schedules nothing.
        activity?.let { sendToWebView(activity, "onAdDisplayed") }
    }

    override fun reset() {
        // Only the config is reloaded; the base reset is not called here.
        loadConfig()
    }

    /**
     * Callers are always told not to wait, whatever the load outcome.
     */
    override fun getVerificationStatus(): VerificationStatus = VerificationStatus.DO_NOT_WAIT

    override fun onAdLoaded(adObject: Any?) {
        super.onAdLoaded(adObject)
        // A null ad object skips the injection; any exception while scheduling is logged rather
        // than thrown.
        adObject?.let {
            try {
                // Once the WebView is reached, the ad is reported as validated on display
                sendToWebView(adObject, "onAdLoaded",
                    onWebViewListener = {
                        adNetworkParams.adUnitConfig?.reportNotVerified(
                            adNetworkParams.mediatorExtraData.getPlacementId(),
                            AdFormat.REWARDED,
                            AdSdk.IRONSOURCE,
                            adNetworkParams.mediatorExtraData.getAdUnitId(),
                            DirectMediationAdNotVerifyReason.AD_VALIDATED_ON_DISPLAY,
                            adNetworkParams.viewabilityTracker,
                            adNetworkParams.listener
                        )
                    })
            } catch (e: Exception) {
                Logger2.logError(e)
            }
        }
    }

    private fun loadConfig() {
        // This cast is not safe: a null or non-IronSourceConfig2 result throws, and since init
        // calls this method, that failure stops construction.
        rewardedConfig =
            AdConfigManager.getInstance().getAdapter(AdSdk.IRONSOURCE, AdFormat.REWARDED) as IronSourceConfig2
    }


    private fun sendToWebView(
        activity: Any?,
        methodName: String,
        onWebViewListener: ((WebView?) -> Unit)? = null
    ) {
        val webViewLoader = webViewLoader
        // The elvis return on activity leaves the method before the job is built. md is chosen per
        // mediator SDK and format, and falls back to 0 when the config or its rewarded details are
        // missing.
        val job = WebViewJsInjector(
            adNetworkParams.scope,
            AdObjectType.IRONSOURCE_REWARDED_WEBVIEW,
            activity ?: return,
            rewardedConfig?.rewardedDetails?.getActualMd(
                adNetworkParams.mediatorExtraData.mediatorSdk,
                AdFormat.REWARDED
            ) ?: 0,
            adChecker,
            IronSourceRewardedAdapter::class.java,
            methodName,
            onWebViewListener
        )
        webViewLoader.scheduleLoad(job)
    }
    companion object Factory {
        fun createParams(adNetworkParams: AdNetworkParams): AdFeatureController {
            val adSdk = AdSdk.IRONSOURCE
            val adFormat = AdFormat.REWARDED
            // The last argument is passed as null, unlike the BidMachine factory, which omits it.
            val adConfig = AdConfig5(
                adNetworkParams.eventBus,
                adNetworkParams.scope,
                adSdk,
                NetworkNameResolver.getActivityNames(), adFormat,
                adNetworkParams.mediatorExtraData.mediatorSdk,
                adNetworkParams.mediatorExtraData.getAdUnitId(),
                null
            )
            return AdFeatureController(adConfig)
        }

    }

}
